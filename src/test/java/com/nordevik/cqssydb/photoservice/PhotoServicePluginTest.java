package com.nordevik.cqssydb.photoservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoServicePluginTest {

    private final List<String> messages = new ArrayList<String>();
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.receiver = new UnityPlayer.Receiver() {
            @Override
            public void onMessage(String gameObject, String method, String message) {
                messages.add(gameObject + "." + method + " " + message);
            }
        };
    }

    /** Unity's call; the plugin it starts asks the gallery for an image, which answers with the uri (null = cancelled). */
    private PhotoServicePlugin pick(String json, Uri picked) {
        new PhotoServiceManager().registerPhotoReceiver(game, "PhotoReceiver", "OnPhoto", json);
        Intent started = shadowOf(game).getNextStartedActivity();
        PhotoServicePlugin plugin = Robolectric.buildActivity(PhotoServicePlugin.class, started).setup().get();
        Intent pick = shadowOf(plugin).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
        shadowOf(plugin).receiveResult(pick, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        assertTrue(plugin.isFinishing());
        return plugin;
    }

    /** A 200 x 100 PNG in the gallery, as a content uri like a gallery pick returns. */
    private Uri galleryImage() throws Exception {
        File file = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(game.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        return uri;
    }

    private Bitmap saved() {
        assertEquals(1, messages.size());
        String path = messages.get(0).substring("PhotoReceiver.OnPhoto ".length());
        assertTrue(path, path.startsWith(game.getFilesDir().getPath()));
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void pickedImageIsSavedAndItsPathSentToUnity() throws Exception {
        pick("{\"cut\":\"0\"}", galleryImage());
        Bitmap image = saved();
        assertEquals(200 + "x" + 100, image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void pickedImageIsCutToTheSizeAsked() throws Exception {
        pick("{\"cut\":\"1\",\"cutWidth\":\"64\",\"cutHeight\":\"64\"}", galleryImage());
        Bitmap image = saved();
        assertEquals(64 + "x" + 64, image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void zeroCutSizeIsRefusedAndCancelledPickJustFinishes() {
        new PhotoServiceManager().registerPhotoReceiver(game, "PhotoReceiver", "OnPhoto",
                "{\"cut\":\"1\",\"cutWidth\":\"0\",\"cutHeight\":\"0\"}");
        assertNull(shadowOf(game).getNextStartedActivity());

        pick("{\"cut\":\"0\"}", null);
        assertEquals(0, messages.size());
    }
}
