/*
 * Click handler that, for a logged-in user, offers two choices: take a photo or pick an image. The
 * chosen activity is started for a result on the given context. A camera capture writes to a
 * timestamped file under DEFAULT_IMAGE_STORE_DIR, and that path is handed to the host activity so
 * it can find the picture when the result arrives. The context must be an Activity, since both
 * paths cast it.
 */
package com.renvanex.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.renvanex.reader.commons.ActivityExtras;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.utils.DateTimeUtils;

import java.io.File;
import java.util.Date;

/**
 * 设置和添加账号时选择头像的监听器
 */
public class EditUserAvatarClickListener implements View.OnClickListener {
	
	public static final String IMG_TYPE = "image/*";
    public static final String DEFAULT_IMAGE_STORE_DIR = "/sdcard/DCIM/100MEDIA/";
    public static final String FILE_PREX = "reader_";
    public static final String FILE_SUBFIX_FORMAT = "yyyy-MM-dd-HHmmss";

    static {
        File temp = new File(DEFAULT_IMAGE_STORE_DIR);
        if (!temp.exists()) {
            temp.mkdirs();
        }
    }

    private Context context;

    /**
     * @param ac context
     */
    public EditUserAvatarClickListener(Context ac) {
        this.context = ac;
    }

    @Override
    public void onClick(View v) {
        // When the user is not logged in, the click does nothing.
        if(Account.isLogin()){
            String[] selectItems = new String[]{v.getContext().getString(R.string.label_edit_status_take_photo),
                    v.getContext().getString(R.string.label_edit_status_select_photo)};
            new AlertDialog.Builder(context).setTitle(R.string.title_dialog_photo)
                    .setItems(selectItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // which is the index into selectItems: 0 is the take-photo label and 1
                            // is the select-photo label; 1010 is the request code the host
                            // receives back.
                            if (which == 0) {
                                jumpToTakePicture(context);
                            } else if(which == 1){
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType(IMG_TYPE);
                                ((Activity) context).startActivityForResult(intent,
                                		ActivityExtras.REQUEST_CODE_IMG_SELECTOR);
                            }
                        }
                    }).create().show();
        }
    }

    /**
     * The file name is FILE_PREX, then the current time in FILE_SUBFIX_FORMAT, then .jpg. The
     * pattern stops at seconds, so two captures in the same second share one name. Only the three
     * listed activity types record the path; any other Activity still starts the camera, with
     * request code 1011, but keeps no path.
     */
    public static void jumpToTakePicture(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String name = DEFAULT_IMAGE_STORE_DIR + FILE_PREX +
                DateTimeUtils.formatDate(new Date(), FILE_SUBFIX_FORMAT) + ".jpg";
        File out = new File(name);
        Uri uri = Uri.fromFile(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if(context instanceof  SettingActivity){
        	((SettingActivity)context).setImagePath(out.getAbsolutePath());
        }
        if(context instanceof FirstLoginActivity){
        	((FirstLoginActivity)context).setImagePath(out.getAbsolutePath());
        }
        if(context instanceof HomeFragmentActivity){
        	((HomeFragmentActivity)context).setImagePath(out.getAbsolutePath());
        }
        ((Activity) context).startActivityForResult(intent,
        		ActivityExtras.REQUEST_CODE_CAMERA);
    }
    
}
