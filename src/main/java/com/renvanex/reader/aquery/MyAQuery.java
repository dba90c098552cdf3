/*
 * Extends the AQuery chain with this app's data and image loading. getData either chooses network
 * or file-cache fetching from an APIGetDataPolicy, or posts parameters without caching. The image
 * helpers set a cache policy and load into the selected view with a placeholder, a fade-in and a
 * target width from the size constants; asset icons are read straight from the app's assets.
 * getGuideColumnsList parses the bundled column list.
 */
package com.renvanex.reader.aquery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxCallback;
import com.renvanex.reader.R;
import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.commons.APIGetDataPolicy;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class MyAQuery extends AbstractAQuery<MyAQuery> {
	
	/**
	 * Target widths for downsampling in AQuery image loading; a width of 0, used elsewhere in this
	 * class, means full size.
	 */
	public static final int USER_AVATAR_COMPRESS_SIZE=50;
	public static final int HOME_PIC_COMPRESS_SIZE=100;
	public static final int NEWS_PIC_COMPRESS_SIZE=400;
	public static final int LIST_PIC_COMPRESS_SIZE=400;
	
	public MyAQuery(Activity act) {
		super(act);
	}

	public MyAQuery(View root) {
		super(root);
	}

	public MyAQuery(Context context) {
		super(context);
	}

	public MyAQuery(Activity act, View root) {
		super(act, root);

	}
	
	public void getData(String url, Map<String, ?> params, Class<String> type,
			AjaxCallback<String> callback,APIGetDataPolicy getDataPolicy) {
		// The two checks are separate, so a policy other than FROM_NET or FROM_CACHE sets the
		// cache policy and fetches nothing; this overload never sends the params argument.
		policy(getDataPolicy.getCachePolicy());
		if (getDataPolicy.equals(APIGetDataPolicy.FROM_NET)) {
			ELog.d("读取服务器数据url:\n" + url);
			ajax(url, type, -1, callback);
		}
		if (getDataPolicy.equals(APIGetDataPolicy.FROM_CACHE)) {
			ELog.d("读取缓存文件:\n" + url);
			long expire = getDataPolicy.getExpireTime();
			// A nonzero expire goes to ajax as the cache lifetime, so 60000 means one minute; 0
			// instead turns on file caching on the callback and runs it with no expiry.
			if (expire != 0) {
				ELog.d("缓存文件永在" + expire + "毫秒后过期");
				ajax(url, type, expire, callback);
			} else {
				callback.type(type).url(url).fileCache(true);
				ajax(callback);
			}
		}
	}
	
	public void getData(String url,Map<String,?> params,Class<String> type,AjaxCallback<String> callback){
		ELog.d("网上获取数据并且不缓存,post专用"+"url:\n"+url);
		// refresh(true) and fileCache(false) send every call to the network and store nothing on
		// disk; the params are sent with the request.
		callback.type(type).url(url).fileCache(false).refresh(true);
		ajax(url, params, type, callback);
	}
	
	public void loadAssetOrNet(String url,ImageView imageView){
		// A null URL is not treated as an asset name, so it takes the network path.
		if (isPicFromAsset(url)) {
			loadPicFromAsset(url, imageView);
		}else{
			id(imageView).cacheImage(url, MyAQuery.HOME_PIC_COMPRESS_SIZE);
		}
	}
	
	/**
	 * A decode failure leaves the image unchanged.
	 */
	public void loadPicFromAsset(String url,ImageView imageView){
		InputStream  stream=null;
		try {
			stream = ReaderApplication.mApp.getAssets().open(url);
			Bitmap bitmap=BitmapFactory.decodeStream(stream);
			id(imageView).image(bitmap);
		} catch (IOException e) {
			ELog.e(e.getMessage());
		} finally {
			// This runs even when open failed, so stream can still be null here, and closeQuietly
			// accepts null.
			IOUtils.closeQuietly(stream);
		}
	}
	
	private boolean isPicFromAsset(String url){
		if (url!=null&&url.startsWith("columns_icon")) {
			return true;
		}
		return false;
	}
	
	
	public void listImages(String url) {
		// Only this overload expands /api paths; the overload that takes a placeholder id uses the
		// URL as given.
		url=getFullImageUrl(url);
		policy(AQuery.CACHE_DEFAULT);
		Bitmap placeholder = getCachedImage(R.drawable.column_list_default_bg);
		image(url, true, true, LIST_PIC_COMPRESS_SIZE, 0, placeholder, AQuery.FADE_IN);
	}
	
	public void listImages(String url,int default_pic) {
		policy(AQuery.CACHE_DEFAULT);
		Bitmap placeholder = getCachedImage(default_pic);
		image(url, true, true, LIST_PIC_COMPRESS_SIZE, 0, placeholder, AQuery.FADE_IN);
	}
	
	public static String getFullImageUrl(String imageUrl){
		if (imageUrl.startsWith("/api")) {
			// Only paths starting with /api get the fixed host prepended, so "/api/img/1.png"
			// becomes the host followed by that path; any other URL comes back unchanged.
			imageUrl="http://news.example"+imageUrl;
		}
		return imageUrl;
	}
	
	public void cacheImage(String url){
		cacheImage(url, 0);
	}
	
	public void cacheImage(String url,int targetWidth){
		cacheImage(url, targetWidth, null);
	}
	
	public void cacheImage(String url,int targetWidth,Bitmap preset){
		policy(AQuery.CACHE_DEFAULT);
		// A targetWidth of 0 means no downsampling.
		image(url, true, true, targetWidth, 0, preset, AQuery.FADE_IN);
	}
	
	/**
	 * 永久缓存图片
	 * @param url
	 */
	public void persistentImage(String url){
		policy(AQuery.CACHE_PERSISTENT);
		image(url, true, true, 0, 0);
	}
	
	public List<Columns> getGuideColumnsList(Context context){
		List<Columns> columnsList=new ArrayList<Columns>();
		InputStream stream=null;
		try {
			stream=context.getAssets().open("columns.json");
			String savedJsonStr=IOUtils.toString(stream);
			if (StringUtils.isNotEmpty(savedJsonStr)) {
				columnsList=new Columns().parseJsonList(savedJsonStr);
			}
		} catch (IOException e) {
			ELog.e(e.getMessage());
		} finally {
			IOUtils.closeQuietly(stream);
		}
		// On a read failure or an empty file the list stays empty and is still sorted and
		// returned, so callers get an empty list rather than an exception.
		Collections.sort(columnsList);
		return columnsList;
	}

}
