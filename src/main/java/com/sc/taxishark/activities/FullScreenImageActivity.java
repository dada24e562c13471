/*
 * Shows one driver image full screen with pinch zoom and lets the driver go back or delete it. The
 * image path, and whether it is the avatar, come from the launching Intent. Both buttons finish
 * with result code 24 and a boolean IsDelete extra, which is true only after the server delete
 * succeeds. A successful delete also blanks the matching picture field in the shared profile JSON
 * and drops the image from the loader's cache.
 */
package com.sc.taxishark.activities;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sc.taxishark.R;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.http.AsynImageLoader;
import com.sc.taxishark.model.SaveDriverImageModel;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.Util;
import com.sc.taxishark.view.TouchImageView;

import org.json.JSONException;

public class FullScreenImageActivity extends BaseActivity implements
        AsynImageLoader.OnImageFinishedLoadListener {

    /**
     * 图片路径
     */
    private String imagePath;
    /**
     * 是否为司机头像
     */
    private boolean isAvatar;
    /**
     * 大图显示控件
     */
    private TouchImageView imgView;
    /**
     * 返回按钮
     */
    private Button btnBack;
    /**
     * 删除按钮
     */
    private Button btnDelete;

    @Override
    protected void init(Intent intent) {
        imagePath = getIntent().getStringExtra("imagePath");
        // isAvatar defaults to false, so a missing extra treats the image as the extra picture.
        isAvatar = getIntent().getBooleanExtra("isAvatar", false);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(this).inflate(R.layout.full_screen_image,
                null);
    }

    @Override
    protected void prepareComplete() {
        btnBack = (Button) findViewById(R.id.btn_image_back);
        btnDelete = (Button) findViewById(R.id.btn_image_delete);
        btnBack.setOnClickListener(listener);
        btnDelete.setOnClickListener(listener);
        imgView = (TouchImageView) findViewById(R.id.img_fullview);
        AsynImageLoader asynImageLoader = new AsynImageLoader();
        asynImageLoader.setOnImageFinishedLoadListener(this);
        // The third argument is passed as 0; the finished-load callback is registered, but its
        // handler does nothing.
        asynImageLoader.showImageAsyn(imgView, imagePath, 0);
        // 设置图片的缩放倍数
        imgView.setMaxZoom(4f);
    }

    @Override
    protected void handlerTSEventMessage(Message msg) {
    }

    /**
     * 删除图片
     */
    private void deleteImage() {
        // Without network, only a failure toast appears and nothing is sent.
        if (CommonUtil.isNetAvailableWithTip(FullScreenImageActivity.this, true)) {
            showNetQueryProgressDialog(getString(R.string.msg_wait),
                    getString(R.string.msg_connect_service));
            // The delete is sent by saving an empty string image for the current user's email; the
            // model is created per call, with null as its first argument and this anonymous
            // listener.
            new SaveDriverImageModel(null, new SaveDriverImageModel.SaveDriverImageDataListener() {

                @Override
                public void onSaveDriverImageOk(String response) {
                    try {
                        // isAvatar picks which profile key is blanked: MainPicture for the avatar,
                        // ExtraPicture otherwise.
                        if (isAvatar)
                            MemorySharedData.getInstance().getUserProfileJson()
                                    .put("MainPicture", "");
                        else
                            MemorySharedData.getInstance().getUserProfileJson()
                                    .put("ExtraPicture", "");
                        // Removing the cache entry keyed by this path means a later load of the
                        // same path fetches it again instead of reusing the deleted image.
                        AsynImageLoader.caches.remove(imagePath);
                    } catch (JSONException e) {
                        // A JSON error is only printed; the delete still counts as done, and the
                        // result is still returned.
                        e.printStackTrace();
                    }

                    dismissProgressDialog();
                    Intent it = new Intent();
                    it.putExtra("IsDelete", true);
                    FullScreenImageActivity.this.setResult(24, it);
                    finish();
                }

                @Override
                public void onSaveDriverImageFail() {
                    // On failure the screen stays open, so the driver can retry or go back.
                    dismissProgressDialog();
                    Util.showToast(FullScreenImageActivity.this,
                            R.string.msg_operation_fail);
                }
            }).doSaveDriverImage("", TaxisharkUser.getInstance().getUserEmail(), isAvatar, false);
        } else {
            Util.showToast(FullScreenImageActivity.this,R.string.msg_operation_fail);
        }
    }

    /**
     * 点击事件
     */
    public View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 返回事件
                case R.id.btn_image_back:
                    // The back button also sets result 24 but with IsDelete false, so the caller
                    // tells a plain return from a delete by the extra.
                    Intent it = new Intent();
                    it.putExtra("IsDelete", false);
                    FullScreenImageActivity.this.setResult(24, it);
                    finish();
                    break;
                // 删除事件
                case R.id.btn_image_delete:
                    deleteImage();
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onImageFinishedLoad(String imageUrl) {
    }
}
