/*
 * Shows the rights statement passed in the DECLARE extra under an action bar titled declare_title.
 * A null or empty extra leaves the declare_text view as the layout defines it.
 */
package com.renvanex.reader;

import android.os.Bundle;

import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;

public class DeclareActivity extends BaseActivity{
    private String declare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare);
        showActionBar(R.string.declare_title);
        declare = getIntent().getStringExtra("DECLARE");
        if(StringUtils.isNotEmpty(declare)){
            ELog.d("权利声明:" + declare);
            aq.id(R.id.declare_text).text(declare);
        }
    }
}
