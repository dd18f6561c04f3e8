/*
 * Shows a login QR code decoded from raw image bytes, along with a status line, a tips line and a
 * cancel control that reports to a registered callback. The host passes the bytes in with
 * setQRCodeImage, and they are decoded only once, on the image view's first layout pass. They must
 * therefore be set before that pass; later calls only store them. The status starts as not scanned
 * and changes to scanned through markAsScanned, which updates both text lines.
 */
package com.game.sdk.ui.activities.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;

/**
 * 微信登录二维码Fragment
 */
public class WXQRCodeFragment extends BaseFragment {

    private static final String TAG = "WXQRCodeFragment";
    
    private ImageView qrCodeImageView;
    private TextView statusTextView;
    private TextView tipsTextView;
    private IWXQRCodeFlowCallback flowCallback;
    /**
     * Encoded image bytes waiting to be decoded; cleared once a decode attempt finishes without
     * throwing.
     */
    private byte[] imageData;

    /**
     * Two display states; updateStatus maps each one to a fixed pair of status and tips strings.
     */
    public enum QRCodeStatus {
        NOT_SCANNED,
        SCANNED
    }

    /**
     * Implemented by the host flow; its only event is the user pressing cancel.
     */
    public interface IWXQRCodeFlowCallback {
        void onWXQRCodeCancel();
    }

    public void setFlowCallback(IWXQRCodeFlowCallback callback) {
        this.flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_wx_qrcode_view"), container, false);

        qrCodeImageView = ResourceUtils.getViewByParent(root, "R.id.ug_qrcode_image");
        statusTextView = ResourceUtils.getViewByParent(root, "R.id.ug_qrcode_status_text");
        tipsTextView = ResourceUtils.getViewByParent(root, "R.id.ug_qrcode_tips_text");
        TextView cancelTextView = ResourceUtils.getViewByParent(root, "R.id.ug_qrcode_cancel");

        // 确保qrCodeImageView初始化成功
        if (qrCodeImageView != null) {
            qrCodeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            // 设置一个布局变化监听器，确保View完成布局后再处理图片
            qrCodeImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the bytes are decoded at
                    // most once per created view, and only after the image view has been laid out.
                    qrCodeImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (imageData != null) {
                        loadQRCodeImage();
                    }
                }
            });
        } else {
            Log.e(TAG, "qrCodeImageView 初始化失败");
        }

        // 初始化状态
        updateStatus(QRCodeStatus.NOT_SCANNED);

        // With no callback set, tapping cancel does nothing.
        cancelTextView.setOnClickListener((view) -> {
            if (flowCallback != null) {
                flowCallback.onWXQRCodeCancel();
            }
        });

        return root;
    }

    /**
     * 更新扫码状态
     *
     * @param status 状态
     */
    public void updateStatus(QRCodeStatus status) {
        // Before onCreateView has bound the text views, or if the layout lacks either id, the call
        // is ignored.
        if (statusTextView == null || tipsTextView == null) {
            return;
        }

        switch (status) {
            case NOT_SCANNED:
                statusTextView.setText(ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_not_scanned"));
                // The not-scanned state clears the tips line, and the scanned state fills it, so
                // switching back and forth never leaves stale tips.
                tipsTextView.setText("");
                break;
            case SCANNED:
                statusTextView.setText(ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_scanned"));
                tipsTextView.setText(ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_tips"));
                break;
        }
    }

    /**
     * Only stores the bytes; nothing is decoded or shown until the layout listener runs
     * loadQRCodeImage.
     */
    public void setQRCodeImage(byte[] imageData) {
        this.imageData = imageData;
    }

    private void loadQRCodeImage() {
        if (qrCodeImageView == null || imageData == null) {
            return;
        }

        // The bytes are dropped after any attempt that does not throw, even one that yields no
        // bitmap, so nothing retries later; a thrown exception keeps them.
        try {
            // 直接从字节数组解码图片
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            // decodeByteArray returns null rather than throwing when the bytes are not a readable
            // image, which is why this branch only logs.
            if (bitmap != null) {
                qrCodeImageView.setImageBitmap(bitmap);
                // Resets the text to the not-scanned wording now that the code is visible.
                updateStatus(QRCodeStatus.NOT_SCANNED);
            } else {
                Log.e(TAG, "图片解析异常");
            }
            // 处理完成后释放资源
            imageData = null;
        } catch (Exception e) {
            Log.e(TAG, "图片处理异常: " + e.getMessage(), e);
        }
    }

    /**
     * Changes only the two text lines; the displayed image stays as it is.
     */
    public void markAsScanned() {
        updateStatus(QRCodeStatus.SCANNED);
    }
}
