/*
 * Runs a feedback screen where the user types a question and attaches up to three pictures.
 * Tapping a picture slot records the slot number in which, builds an UploadImageUtil bound to that
 * ImageView and keeps it in imageUtil so picker results can be forwarded to it. When a file
 * arrives through updateImg it is uploaded as multipart, and the returned URL is stored in urls
 * under the slot's key while the next slot is revealed. The commit button sends the question text
 * together with urls serialized as JSON.
 */
package com.belrerix.ebook.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.UploadImgBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.UploadImageUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Description: 反馈意见
 */

public class AdviseActivity extends BaseActivity {

    private EditText etQuestion;
    private ImageView ivPic1, ivPic2, ivPic3;
    private UploadImageUtil imageUtil;
    private Gson gson;
    /**
     * Keys are the slot indexes "0", "1" and "2", so Gson turns the map into a JSON object; slot 2
     * alone gives {"1":"<url>"}.
     */
    private Map<String, String> urls;
    /**
     * Holds 1 to 3 for the slot tapped last; the upload callbacks read it when the response
     * arrives, not when the upload starts.
     */
    private int which;

    @Override
    protected int getLayoutId() {
        // Orientation is locked here because BaseActivity calls getLayoutId inside onCreate,
        // before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_advise;
    }

    @Override
    protected void initData() {
        initTitle("意见反馈");
        gson = new Gson();
        urls = new HashMap<>();
        etQuestion = findViewById(R.id.et_question);
        ivPic1 = findViewById(R.id.iv_pic_1);
        ivPic1.setOnClickListener(clickListener);
        ivPic2 = findViewById(R.id.iv_pic_2);
        ivPic2.setOnClickListener(clickListener);
        ivPic3 = findViewById(R.id.iv_pic_3);
        ivPic3.setOnClickListener(clickListener);
        findViewById(R.id.btn_commit).setOnClickListener(clickListener);
    }

    @Override
    public void onCheckDoubleClick(View v) {
        // Reached through BaseActivity's clickListener, so repeated taps are filtered before this
        // dispatch runs.
        switch (v.getId()) {
            case R.id.iv_pic_1:

                which = 1;
                // A new util is made on every tap and replaces the previous one; onActivityResult
                // forwards only to this latest instance.
                imageUtil = new UploadImageUtil(this, ivPic1);
                imageUtil.uploadHeadPhoto();
                break;
            case R.id.iv_pic_2:
                which = 2;
                imageUtil = new UploadImageUtil(this, ivPic2);
                imageUtil.uploadHeadPhoto();
                break;
            case R.id.iv_pic_3:
                which = 3;
                imageUtil = new UploadImageUtil(this, ivPic3);
                imageUtil.uploadHeadPhoto();
                break;
            case R.id.btn_commit:
                commitQuestion();
                break;
        }
    }

    @Override
    public void updateImg(File file) {
        // The whole file becomes a form field named "file" that carries the file's own name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        getData(Api.getDefaultService().uploadImg(body), new RxObserver<BaseEntity<UploadImgBean>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<UploadImgBean> data) {
                String url = data.getData().getUrl();
                // Maps the slot to a zero-based key and shows the following slot, so slots open
                // one at a time: a successful upload from slot 2 stores key "1" and makes ivPic3
                // visible.
                switch (which) {
                    case 1:
                        urls.put("0", url);
                        ivPic2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        urls.put("1", url);
                        ivPic3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        urls.put("2", url);
                        break;
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // Puts the upload placeholder back as the background of the slot that failed.
                switch (which) {
                    case 1:
                        ivPic1.setBackgroundResource(R.drawable.img_upload);
                        break;
                    case 2:
                        ivPic2.setBackgroundResource(R.drawable.img_upload);
                        break;
                }
            }
        });
    }

    private void commitQuestion() {
        String question = etQuestion.getText().toString();
        // The JSON is built before the empty check; with no pictures it is "{}".
        String json = gson.toJson(urls);
        // Nothing is sent when there is neither question text nor any uploaded picture.
        if (TextUtils.isEmpty(question) && urls.size() == 0) {
            return;
        }
        getData(Api.getDefaultService().addAdvice(question, json), new RxObserver<BaseEntity>(this, true) {
            @Override
            public void onSuccess(BaseEntity baseEntity) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the picker result to the UploadImageUtil of the last tapped slot. A screen made
        // anew while the picker was open has no slot for it, and the result is dropped.
        if (imageUtil != null) {
            imageUtil.onActivityResult(requestCode, resultCode, data);
        }
    }
}
