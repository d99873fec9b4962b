/*
 * Shows one notice, taking the title and content from the launching intent's "title" and "content"
 * extras; missing extras come in as null.
 */
package com.oblenix.door_push.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.oblenix.door_push.R;
import com.oblenix.door_push.activity.base.BaseActivity;

public class NoticeViewActivity extends BaseActivity {

    private TextView txtTitle;
    private TextView txtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_view);
        txtTitle = find(R.id.txtTitle);
        txtContent = find(R.id.txtContent);

        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");

        txtTitle.setText(title);
        txtContent.setText(content);

    }
}
