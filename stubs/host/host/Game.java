package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.nordevik.android.platform.MainActivity;
import com.nordevik.cqssydb.photoservice.PhotoServiceManager;
import com.nordevik.ctrls.HYGameBoxCtrl;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game's start (mvn -q -B exec:java@game, after a build): plays Android's host and Unity. It starts the platform
 * server stand-in, launches the app's launcher Activity, launches each Activity the app starts (the one that started
 * it is paused until it finishes, and gets its result), and runs the commands read from standard input (README).
 * Every UnitySendMessage is printed as "Unity <- object.method json". Tests drive it with the same commands.
 */
@RunWith(RobolectricTestRunner.class)
public class Game {

    /** Every line printed for the app: Unity messages and Activities launched and finished. */
    public final List<String> printed = new CopyOnWriteArrayList<String>();

    /** The running Activities, oldest first, each with the one that started it and its request code. */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Object[]> starts = new ArrayList<Object[]>();
    /** A pending image pick: the Activity that asked and its request. */
    private Activity picker;
    private Intent pick;
    /** The box app's account: a "box" line before the start has the box app launch the game with its login code. */
    private String box;

    public static void main(String[] args) {
        Sandbox.run(Game.class);
    }

    @Test
    public void run() throws Exception {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        lines.put(line);
                    }
                    lines.put("quit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        boolean started = false;
        long quiet = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line != null) {
                line = line.trim();
                quiet = System.currentTimeMillis();
            }
            if ("quit".equals(line)) {
                break;
            }
            // the SIM, the back office's settings and the box given first are in place when the app starts
            if (!started && (line == null ? System.currentTimeMillis() - quiet > 1000 : !line.matches("(server|sim|box) .*"))) {
                start();
                started = true;
            }
            if (line != null && !line.isEmpty()) {
                System.out.println("> " + line);
                try {
                    command(line);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
            step();
            if (started && running.isEmpty()) {
                System.out.println("the game has ended");
                break;
            }
        }
    }

    /** Starts the server stand-in and launches the app as Android's launcher does. */
    public void start() throws Exception {
        PlatformServer.start();
        UnityPlayer.receiver = new UnityPlayer.Receiver() {
            @Override
            public void onMessage(String gameObject, String method, String message) {
                print("Unity <- " + gameObject + "." + method + " " + message);
            }
        };
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        if (box != null) {
            main.putExtra(HYGameBoxCtrl.BOX_LOGIN_CODE, HYGameRoutes.boxLoginCode(box));
        }
        launch(null, main, -1);
        // the launcher asks for permissions and the update server, then starts the game
        if (!until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return game() != null;
            }
        }, 15000)) {
            System.out.println("the game did not start (screen shows the launcher)");
        }
    }

    /** Runs one command line (README lists them), then lets the app work for a moment. */
    public void command(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        String[] args = rest.split(" ", 2);
        if (words[0].equals("action")) {
            JSONObject json = new JSONObject(rest);
            main().doAction(json.has("type") ? rest : new JSONObject().put("type", "action").put("data", json).toString());
        } else if (words[0].equals("set")) {
            main().SetData(new JSONObject(rest).has("data") ? rest : new JSONObject().put("data", new JSONObject(rest)).toString());
        } else if (words[0].equals("photo")) {
            String[] photo = rest.split(" ", 3);
            new PhotoServiceManager().registerPhotoReceiver(main(), photo[0], photo[1], photo[2]);
        } else if (words[0].equals("label")) {
            System.out.println("getChannelLabel() = " + main().getChannelLabel());
        } else if (words[0].equals("screen")) {
            screen();
        } else if (words[0].equals("type") || words[0].equals("click")) {
            View view = find(args[0]);
            if (view == null) {
                System.out.println("no view " + args[0] + " on the screen");
            } else if (words[0].equals("click")) {
                tap(view);
            } else {
                ((TextView) view).setText(args.length > 1 ? args[1] : "");
            }
        } else if (words[0].equals("back")) {
            Dialog dialog = topDialog();
            if (pick != null) {
                // back in the image picker: the pick is cancelled
                shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
                pick = null;
            } else if (dialog != null) {
                dialog.onBackPressed();
            } else {
                running.get(running.size() - 1).get().onBackPressed();
            }
        } else if (words[0].equals("pick")) {
            if (pick == null) {
                System.out.println("no image pick is pending");
            } else {
                Intent request = pick;
                pick = null;
                shadowOf(picker).receiveResult(request, Activity.RESULT_OK, new Intent().setData(rest.startsWith("content:") ? Uri.parse(rest) : Uri.fromFile(new File(rest).getAbsoluteFile())));
            }
        } else if (words[0].equals("wait")) {
            settle(Long.parseLong(rest));
        } else if (words[0].equals("server")) {
            (JuHeRoutes.config.containsKey(args[0]) ? JuHeRoutes.config : HYGameRoutes.config).put(args[0], args.length > 1 ? args[1] : "");
            System.out.println("server " + args[0] + " = " + (args.length > 1 ? args[1] : ""));
        } else if (words[0].equals("box")) {
            box = rest;
            System.out.println(running.isEmpty() ? "the box app launches the game as " + box : "the game is running already");
        } else if (words[0].equals("wechat")) {
            // WeChat answers the login request: its user with this openid agrees, or (no openid) cancels
            WeChat.answer(RuntimeEnvironment.getApplication(), rest.isEmpty() ? null : HYGameRoutes.oneTimeCode("WX", rest));
        } else if (words[0].equals("sim")) {
            TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
            shadowOf(tm).setSimOperator(args[0]);
            shadowOf(tm).setNetworkOperatorName(args[0]);
            shadowOf(tm).setLine1Number(args.length > 1 ? args[1] : "");
        } else {
            System.out.println("unknown command: " + line);
        }
        settle(300);
    }

    /** The game's MainActivity. */
    public MainActivity main() {
        MainActivity game = game();
        if (game == null) {
            throw new IllegalStateException("the game is not running");
        }
        return game;
    }

    private MainActivity game() {
        for (ActivityController<? extends Activity> controller : running) {
            if (controller.get() instanceof MainActivity) {
                return (MainActivity) controller.get();
            }
        }
        return null;
    }

    /** Runs the app's posted work and launches what it started, until the condition is met or the time is up. */
    public boolean until(final Sandbox.Condition condition, long millis) {
        return Sandbox.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                step();
                return condition.met();
            }
        }, millis);
    }

    /** Waits for a printed line that contains the text; returns the newest such line. */
    public String await(final String text, long millis) {
        final String[] found = new String[1];
        until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                for (String line : printed) {
                    if (line.contains(text)) {
                        found[0] = line;
                    }
                }
                return found[0] != null;
            }
        }, millis);
        if (found[0] == null) {
            throw new AssertionError("nothing printed with " + text + " in " + printed);
        }
        return found[0];
    }

    private void settle(long millis) {
        until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return false;
            }
        }, millis);
    }

    /** Launches what the app started and closes the Activities that finished. */
    public void step() {
        ShadowActivity.IntentForResult started;
        while (!running.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            if (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
                picker = top();
                pick = intent;
                print("Activity <- image picker (answer with: pick <file>)");
            } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // the player answers the system's permission dialog with "don't allow"
                ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                int[] denied = new int[request.requestedPermissions.length];
                Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                print("Activity <- permission request " + Arrays.toString(request.requestedPermissions) + " (denied)");
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
            } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                launch(top(), intent, started.requestCode);
            } else {
                print("Activity <- " + intent + " (no such app here)");
            }
        }
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity activity = running.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                close(i);
            }
        }
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    private Activity top() {
        return running.get(running.size() - 1).get();
    }

    private void launch(Activity parent, Intent intent, int requestCode) {
        StringBuilder extras = new StringBuilder();
        Bundle bundle = intent.getExtras();
        for (String key : bundle == null ? new ArrayList<String>() : bundle.keySet()) {
            extras.append(' ').append(key).append('=').append(bundle.get(key));
        }
        print("Activity <- " + intent.getComponent().getShortClassName() + extras);
        if (parent != null) {
            running.get(running.size() - 1).pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            running.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        starts.add(new Object[]{parent, intent, requestCode});
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = running.remove(index);
        Object[] start = starts.remove(index);
        Activity activity = controller.get();
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        print("Activity -> " + activity.getClass().getSimpleName() + " finished");
        Activity parent = (Activity) start[0];
        if (parent != null && !parent.isFinishing() && index == running.size()) {
            if ((Integer) start[2] >= 0) {
                shadowOf(parent).receiveResult((Intent) start[1], shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            running.get(running.size() - 1).resume();
        }
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = shownDialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** The showing dialogs of the top Activity, oldest first: those of the Activities below are hidden with them. */
    private List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && !running.isEmpty() && context == top()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The view with this id name: in the top Activity's showing dialogs, newest first, then in the Activity. */
    public View find(String idName) {
        List<View> roots = new ArrayList<View>();
        List<Dialog> dialogs = shownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (!running.isEmpty()) {
            roots.add(top().getWindow().getDecorView());
        }
        for (View root : roots) {
            View view = find(root, idName);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Taps the view as a finger does, touch down then up at its middle: the view's own handling decides what it does. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private View find(View view, String idName) {
        if (view.getVisibility() == View.VISIBLE && idName.equals(idName(view))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), idName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** Prints the top Activity and the showing dialogs: each view's id name, class and text; then the last toast. */
    private void screen() {
        if (!running.isEmpty()) {
            System.out.println("Activity " + top().getClass().getSimpleName());
            print(top().getWindow().getDecorView());
        }
        for (Dialog dialog : shownDialogs()) {
            System.out.println("Dialog " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView());
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!(view instanceof ViewGroup)) {
            System.out.println("  " + idName(view) + " " + view.getClass().getSimpleName() + text
                    + (view instanceof Checkable ? " checked=" + ((Checkable) view).isChecked() : ""));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
