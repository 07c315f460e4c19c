package com.nordevik.cqssydb.photoservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片处理界面：打开相册选图，需要时裁切，保存到应用目录后把图片路径回调给Unity
 */
public class PhotoServicePlugin extends Activity {

    public static final String TAG = "PhotoServicePlugin";

    private static final int PICK_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, PICK_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = savePhoto(data.getData());
            if (path != null) {
                UnityPlayer.UnitySendMessage(PhotoServiceManager.gameObjName, PhotoServiceManager.methodName, path);
            }
        } else {
            Log.i(TAG, "取消选择图片");
        }
        finish();
    }

    /**
     * 读取选中的图片，需要时裁切，保存为png
     *
     * @return 保存的路径，失败时为null
     */
    private String savePhoto(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                Log.e(TAG, "无法读取图片 " + uri);
                return null;
            }
            if (PhotoServiceManager.isCut) {
                bitmap = cut(bitmap, PhotoServiceManager.cutWidth, PhotoServiceManager.cutHeight);
            }
            File dir = new File(getFilesDir(), "photo");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Log.i(TAG, "图片已保存 " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "保存图片失败 " + uri, e);
            return null;
        }
    }

    /**
     * 按裁切宽高的比例从图片中间截取，再缩放到裁切大小；只给了一边时另一边按原图比例
     */
    private static Bitmap cut(Bitmap src, int width, int height) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (width <= 0) {
            width = Math.max(1, w * height / h);
        }
        if (height <= 0) {
            height = Math.max(1, h * width / w);
        }
        if ((long) w * height > (long) h * width) {
            w = Math.max(1, h * width / height);
        } else {
            h = Math.max(1, w * height / width);
        }
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
