package com.nordevik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HYGameUtils {

    /** type: 1 短提示, 其他 长提示; 可在任意线程调用 */
    public static void showToast(Context context, String msg, int type) {
        toast(context, msg, type == 1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG, Gravity.BOTTOM);
    }

    /** position: 2 屏幕中间, 其他 底部 */
    public static void showToastAtSDK(Context context, String msg, int position, int type) {
        toast(context, msg, type == 1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG, position == 2 ? Gravity.CENTER : Gravity.BOTTOM);
    }

    private static void toast(final Context context, final String msg, final int duration, final int gravity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }

    /** 生成账号密码图片保存到图片目录 */
    public static void createPic(Context context, String username, String password, String title) {
        Bitmap bitmap = Bitmap.createBitmap(Dp2Px(context, 300), Dp2Px(context, 150), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(Dp2Px(context, 16));
        canvas.drawText(title, Dp2Px(context, 20), Dp2Px(context, 40), paint);
        canvas.drawText("账号: " + username, Dp2Px(context, 20), Dp2Px(context, 80), paint);
        canvas.drawText("密码: " + password, Dp2Px(context, 20), Dp2Px(context, 120), paint);
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), username + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("kxd", "createPic error", e);
        }
    }

    private static File loginFile(Context context, String dir, String name) {
        return new File(context.getFilesDir(), "sjsdk/users/" + dir + "/" + name);
    }

    /** 记录该账号在本设备登录过 */
    public static void createFile(Context context, String dir, String name) {
        File file = loginFile(context, dir, name);
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (Exception e) {
            Log.e("kxd", "createFile error", e);
        }
    }

    public static boolean checkUserLoginOnThisDevice(Context context, String name) {
        return loginFile(context, "", name).exists();
    }

    public static boolean checkEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String timeStampToDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern).format(new Date(millis));
    }

    public static int Dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 悬浮球图片, 初始化时下载到SDK目录 */
    public static Bitmap getNormalFloatLogoBitmap() {
        return BitmapFactory.decodeFile(HYGameConstants.FILE_ROOT_PATH + "/float_normal.png");
    }
}
