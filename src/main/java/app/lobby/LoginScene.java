/*
 * Drives the login screen. initContent lays out sprites, buttons and two text inputs, keyed 8882
 * for the account and 8883 for the password, and preloads them from preferences. Each login route
 * (typed account, loginWithFacebook, loginWithGoogle) sets AppHelper.account, password and
 * loginType, then runs a LoginTask whose answer returns through processLoginResult. The create
 * button's confirmation dialog instead leads to RegisterTask and processRegisterResult. The shared
 * busy flag makes these routes refuse a new request while one is pending. Saved accounts live in
 * five Saveacc_N/Savepwd_N preference slots that saveAccount, loadSavedAccount, showAccountHistory
 * and AccountPickListener read or write.
 */
package app.lobby;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ralvenex.itw.itwmj16.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ads.GoogleSignInHelper;
import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.SequenceAction;
import app.core.AppUtil;
import app.core.ImmersiveDialog;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.gfx.ToggleButtonSprite;
import app.net.HttpRequester;
import app.net.LoginHandler;
import app.net.ServerApi;
import app.net.TimeHandler;
import button.TextInputButton;
import social.AdManager;

public class LoginScene extends BaseScene {
    /**
     * Because this field is final and initialised with a constant, it is a constant variable and
     * can serve as a case label in handleMessage; it tags the register confirmation dialog.
     */
    public final int requestCode = 2001;

    /**
     * Runs ServerApi.fetchInfo off the UI thread; any exception becomes a null result, which
     * processRegisterResult turns into the generic register error. The scene is held through a
     * WeakReference so a pending task does not keep a scene that was left alive, and onPostExecute
     * drops the result once the scene is gone.
     */
    public static class RegisterTask extends AsyncTask<Void, Void, TimeHandler> {
        public final WeakReference ref;

        public RegisterTask(final LoginScene scene) {
            this.ref = new WeakReference<LoginScene>(scene);
        }

        @Override
        public TimeHandler doInBackground(Void... args) {
            try {
                return ServerApi.fetchInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(TimeHandler result) {
            final LoginScene scene = (LoginScene) this.ref.get();
            if (scene == null) return;

            scene.processRegisterResult(result);
        }
    }

    /**
     * Same pattern as RegisterTask but calls ServerApi.fetchSession; a null result reaches the
     * last branch of processLoginResult, the one for no answer at all.
     */
    public static class LoginTask extends AsyncTask<Void, Void, LoginHandler> {
        public final WeakReference ref;

        public LoginTask(final LoginScene scene) {
            this.ref = new WeakReference<LoginScene>(scene);
        }

        @Override
        public LoginHandler doInBackground(Void... args) {
            try {
                return ServerApi.fetchSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(LoginHandler result) {
            final LoginScene scene = (LoginScene) this.ref.get();
            if (scene == null) return;

            scene.processLoginResult(result);
        }
    }

    /**
     * Set at the start of every login route, by the create button and by onBackPressed; cleared by
     * both process methods, by sign-in failures and by a declined register dialog.
     */
    public boolean busy = false;
    /**
     * Mirrors the Savepwd preference and the 8881 toggle; while it is false, saveAccount writes
     * every stored password slot as empty.
     */
    public boolean rememberPassword = true;

    public LoginScene() {
    }

    /**
     * Clears busy and the loading indicator before looking at the answer, so every outcome below
     * leaves the scene ready for another attempt.
     */
    public final void processRegisterResult(final TimeHandler info) {
        busy = false;
        updateLoadingIndicator(false);

        String error = "";
        if (info != null) {
            // Code 100 saves the account, fills both fields with the password unmasked, shows
            // txt_registersuccess formatted with the account and password, and returns before the
            // error path.
            if (info.resultCode.equals("100")) {
                saveAccount(AppHelper.account, AppHelper.password);
                synchronized (getGameLock()) {
                    TextInputButton field = (TextInputButton) findChildByKey(8882L);
                    field.setText(AppHelper.account);
                    field = (TextInputButton) findChildByKey(8883L);
                    field.setPassword(false);
                    field.setText(AppHelper.password);
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String message = String.format(Locale.US, AppUtil.resources.getString(R.string.txt_registersuccess), AppHelper.account, AppHelper.password);

                        AppHelper.showMessageDialog(getActivity(), "", message, true, false, 0);
                    }
                });
                return;
            } else if (info.resultCode.equals("101")) {
                saveAccount(AppHelper.account, AppHelper.password);
                loadSavedAccount(AppHelper.account);
                error = String.format(Locale.US, AppUtil.resources.getString(R.string.error_registerlater), info.time, AppHelper.account);
            } else {
                error = info.message;
            }
        }
        // The error is still empty when info is null or the server message was empty; both cases
        // fall back to error_register.
        if (error.isEmpty()) error = AppUtil.resources.getString(R.string.error_register);

        final String errorMessage = error;
        // Dialogs are shown from a Runnable posted to the scene handler, as on every other message
        // path in this class.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                AppHelper.showMessage(getActivity(), "", errorMessage);
            }
        });
    }

    /**
     * Only a resultCode of 11000 counts as success; any other code shows either info.message or a
     * text picked by code. busy is cleared at once, but the loading indicator is turned off only
     * on the failure branches, since success replaces the scene.
     */
    public final void processLoginResult(final LoginHandler info) {
        busy = false;
        if (info != null) {
            // resultCode is parsed as a decimal integer, so a non-numeric value throws out of this
            // method.
            final int code = Integer.parseInt(info.resultCode);
            if (code == 11000) {
                AppHelper.savePreferences(getActivity());

                // loginType 0 (typed account) goes into the saved-account slots. Types 1 and 2
                // only record the account under FBAccount or GGAccount, which initContent later
                // shows as a caption under the matching button.
                if (AppHelper.loginType == 0) {
                    saveAccount(AppHelper.account, AppHelper.password);
                } else {
                    try {
                        SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            if (AppHelper.loginType == 1) {
                                editor.putString("FBAccount", AppHelper.account);
                            } else if (AppHelper.loginType == 2) {
                                editor.putString("GGAccount", AppHelper.account);
                            }
                            editor.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Drops the callback that loginWithGoogle registered, before this scene is
                // replaced.
                GoogleSignInHelper.setCallback(null);
                switchScene(new LoginScreen());
            } else {
                updateLoadingIndicator(false);
                String error;
                // A non-empty server message takes precedence over the code table. Codes absent
                // from the table, such as 11020, fall to error_login_connectfailed.
                if (info.message.length() > 0) {
                    error = info.message;
                } else {
                    switch (code) {
                        case 11002:
                            error = AppUtil.resources.getString(R.string.error_login_fatalfailed);
                            break;
                        case 11003:
                            error = AppUtil.resources.getString(R.string.error_login_accounterror);
                            break;
                        case 11004:
                            error = AppUtil.resources.getString(R.string.error_login_passworderror);
                            break;
                        case 11005:
                            error = AppUtil.resources.getString(R.string.error_login_accountban);
                            break;
                        case 11006:
                            error = AppUtil.resources.getString(R.string.error_login_virtualip);
                            break;
                        case 11007:
                            error = AppUtil.resources.getString(R.string.error_login_macban);
                            break;
                        case 11008:
                            error = AppUtil.resources.getString(R.string.error_login_avectorkey);
                            break;
                        case 11009:
                            error = AppUtil.resources.getString(R.string.error_login_ipban);
                            break;
                        case 11010:
                            error = AppUtil.resources.getString(R.string.error_login_multilogin);
                            break;
                        case 11011:
                            error = AppUtil.resources.getString(R.string.error_login_userfull);
                            break;
                        case 11012:
                            error = AppUtil.resources.getString(R.string.error_login_serverclose);
                            break;
                        case 11013:
                            error = AppUtil.resources.getString(R.string.error_login_noenoughtpoint);
                            break;
                        case 11014:
                            error = AppUtil.resources.getString(R.string.error_login_waitlogin);
                            break;
                        case 11015:
                            error = AppUtil.resources.getString(R.string.error_login_databaseerror);
                            break;
                        case 11016:
                            error = AppUtil.resources.getString(R.string.error_login_connectcancel);
                            break;
                        case 11017:
                            error = AppUtil.resources.getString(R.string.error_login_timeout);
                            break;
                        case 11018:
                            error = AppUtil.resources.getString(R.string.error_login_versionnotsupport);
                            break;
                        case 11019:
                            error = AppUtil.resources.getString(R.string.error_login_aukban);
                            break;
                        case 11021:
                            error = AppUtil.resources.getString(R.string.error_login_pointmorethan);
                            break;
                        case 11100:
                            error = AppUtil.resources.getString(R.string.error_login_loseconnection);
                            break;
                        case 11101:
                            error = AppUtil.resources.getString(R.string.error_login_ipforbidden);
                            break;
                        case 11102:
                            error = AppUtil.resources.getString(R.string.error_login_logindelay);
                            break;
                        default:
                            error = AppUtil.resources.getString(R.string.error_login_connectfailed);
                            break;
                    }
                }

                final String errorMessage = error;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessage(getActivity(), "", errorMessage);
                    }
                });
            }

            return;
        }

        // Reached only when the task returned null: no server answered, or fetchSession threw.
        updateLoadingIndicator(false);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                String error = AppUtil.resources.getString(R.string.error_login_fatalfailed);
                // When HttpRequester's last error equals "Chain validation failed" (case ignored),
                // the generic text is replaced by error_login_ssl filled with the current date
                // from AppUtil.formatDate.
                if (HttpRequester.getLastError().compareToIgnoreCase("Chain validation failed") == 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    error = String.format(AppUtil.resources.getString(R.string.error_login_ssl), AppUtil.formatDate(calendar));
                }

                AppHelper.showMessageDialog(getActivity(), "", error, false, false, 0);
            }
        });
    }

    /**
     * With usingFbCache set, the encrypted FBData1 (account) and FBData2 (token) from an earlier
     * sign-in are tried first. Both must decrypt to non-empty text, or the code falls through to
     * the interactive login. A decrypt exception is printed and also falls through.
     */
    public final void loginWithFacebook() {
        if (busy) return;
        busy = true;

        if (AppHelper.usingFbCache) {
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
                String user = AppUtil.decrypt(prefs.getString("FBData1", ""));
                String token = AppUtil.decrypt(prefs.getString("FBData2", ""));

                if (!user.isEmpty() && !token.isEmpty()) {
                    // The chained assignment makes account and password the same string for this
                    // login type.
                    AppHelper.account =
                        AppHelper.password = user;
                    AppHelper.accessToken = token;

                    updateLoadingIndicator(true);
                    AppHelper.loginType = 1;
                    new LoginTask(this).execute();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final LoginScene scene = this;
        // busy stays set while the sign-in dialog runs; each callback below either clears it or
        // leads to a LoginTask.
        AdManager.login(getActivity(), new AdManager.FbLoginListener() {
            @Override
            public void onResult(int result, String username, String name, String picture) {
                // Result 1 only fills account and password as username, underscore, app id; for
                // example, username 123 and app id 456 give 123_456. The request itself starts
                // from onToken.
                if (result == 1) {
                    AppHelper.account =
                        AppHelper.password = String.format(Locale.US, "%s_%s", username, AppUtil.resources.getString(R.string.fb_app_id));
                } else {
                    busy = false;

                    // Result 0 clears busy without a message; any other failure value also shows
                    // error_fblogin with AdManager's last error.
                    if (result != 0) {
                        final String error = String.format(Locale.US, AppUtil.resources.getString(R.string.error_fblogin), AdManager.getLastError());
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showMessage(getActivity(), "", error);
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancel() {
                // A cancel is reported like a failing result, with the same error_fblogin text.
                busy = false;

                final String error = String.format(Locale.US, AppUtil.resources.getString(R.string.error_fblogin), AdManager.getLastError());
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessage(getActivity(), "", error);
                    }
                });
            }

            @Override
            public void onToken(String token) {
                AppUtil.logDebug("FB Business >>> [redacted]");

                // Encrypts the token and the current AppHelper.account into FBData2 and FBData1,
                // the cache that the usingFbCache branch reads on a later login.
                AppHelper.accessToken = token;
                try {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE).edit();
                    editor.putString("FBData1", AppUtil.encrypt(AppHelper.account));
                    editor.putString("FBData2", AppUtil.encrypt(AppHelper.accessToken));
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateLoadingIndicator(true);
                AppHelper.loginType = 1;
                new LoginTask(scene).execute();
            }
        });
    }

    /**
     * Same shape as loginWithFacebook. A cached account in GGData1 skips sign-in; otherwise a
     * callback is registered and signIn() is started. Only the account is cached here, and no
     * token is involved.
     */
    public final void loginWithGoogle() {
        if (busy) return;
        busy = true;

        if (AppHelper.usingGgCache) {
            try {
                final SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
                String user = AppUtil.decrypt(prefs.getString("GGData1", ""));
                if (!user.isEmpty()) {
                    AppHelper.account =
                        AppHelper.password = user;

                    updateLoadingIndicator(true);
                    AppHelper.loginType = 2;
                    new LoginTask(this).execute();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final LoginScene scene = this;
        // The callback is registered before signIn() is called. processLoginResult clears it after
        // a successful login.
        GoogleSignInHelper.setCallback(new GoogleSignInHelper.SignInCallback() {
            @Override
            public void onResult(int result, String userId, String name, String photoUrl) {
                // Result 1 uses the user id as both account and password and starts the request at
                // once; 0 clears busy silently, and other values show error_gglogin.
                if (result == 1) {
                    AppHelper.account =
                            AppHelper.password = userId;

                    updateLoadingIndicator(true);
                    AppHelper.loginType = 2;
                    new LoginTask(scene).execute();
                } else {
                    busy = false;

                    if (result != 0) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                String error = AppUtil.resources.getString(R.string.error_gglogin);
                                AppHelper.showMessage(getActivity(), "", error);
                            }
                        });
                    }
                }
            }
        });

        GoogleSignInHelper.signIn();
    }

    /**
     * Copies the two fields' text into AppHelper under the game lock, the lock held by the other
     * code here that touches these fields, then sends a type 0 login.
     */
    public final void loginWithAccount() {
        if (busy) return;
        busy = true;

        synchronized (getGameLock()) {
            TextInputButton field = (TextInputButton) findChildByKey(8882L);
            AppHelper.account = field.getText2();

            field = (TextInputButton) findChildByKey(8883L);
            AppHelper.password = field.getText2();
        }
        AppHelper.loginType = 0;

        updateLoadingIndicator(true);
        new LoginTask(this).execute();
    }

    // Puts the account first in the saved list, followed by up to four other distinct saved accounts.
    public final void saveAccount(String user, String pass) {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                String curAcc, curPwd;
                class AccountInfo {
                    String account = "", password = "";
                }
                // Each of the five passes creates temp[i] before any skip. Because count never
                // exceeds i, temp[count] always exists, and entries left unused still write empty
                // strings below.
                AccountInfo[] temp = new AccountInfo[6];
                boolean match;
                int count = 0;
                for (int i = 0; i < 5; ++i) {
                    temp[i] = new AccountInfo();
                    curAcc = prefs.getString(String.format(Locale.US, "Saveacc_%d", i + 1), "");
                    // Empty slots and any case variant of the new user are dropped, and the inner
                    // loop drops repeats. Example: slots [Bob, amy, BOB, Cid] when saving Amy give
                    // temp [Bob, Cid].
                    if (curAcc == null || "".equals(curAcc) || curAcc.equalsIgnoreCase(user)) continue;
                    match = false;
                    for (int j = 0; j < count; ++j) {
                        if (temp[j].account.equalsIgnoreCase(curAcc)) {
                            match = true;
                            break;
                        }
                    }
                    if (!match) {
                        temp[count].account = curAcc;
                        // The password is copied as stored, still encrypted, without decrypting
                        // it.
                        curPwd = prefs.getString(String.format(Locale.US, "Savepwd_%d", i + 1), "");
                        temp[count].password = curPwd;
                        ++count;
                    }
                }
                // Slot 1 gets the new account and slots 2 to 5 get the first four kept entries.
                // The example above writes Amy, Bob, Cid, then two empty slots. When
                // rememberPassword is false, every password slot is written empty, including those
                // of the kept accounts.
                editor.putString("Saveacc_1", user);
                editor.putString("Savepwd_1", rememberPassword ? AppUtil.encrypt(pass) : "");
                for (int i = 0; i < 4; ++i) {
                    editor.putString(String.format(Locale.US, "Saveacc_%d", i + 2), temp[i] == null ? "" : temp[i].account);
                    editor.putString(String.format(Locale.US, "Savepwd_%d", i + 2), temp[i] == null || !rememberPassword ? "" : temp[i].password);
                }

                // UseAccount is what initContent preloads into the account field on the next
                // visit.
                editor.putString("UseAccount", user);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from processRegisterResult on code 101. It finds the first slot whose name matches
     * ignoring case, decrypts that slot's password and pushes both into AppHelper and the input
     * fields; if nothing matches, nothing changes.
     */
    public final void loadSavedAccount(String user) {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
            String curAcc;
            for (int i = 0; i < 5; ++i) {
                curAcc = prefs.getString(String.format(Locale.US, "Saveacc_%d", i + 1), "");
                if (user.equalsIgnoreCase(curAcc)) {
                    String curPwd = prefs.getString(String.format(Locale.US, "Savepwd_%d", i + 1), "");
                    AppHelper.account = user;
                    AppHelper.password = AppUtil.decrypt(curPwd);
                    synchronized (getGameLock()) {
                        TextInputButton field = (TextInputButton) findChildByKey(8882L);
                        field.setText(AppHelper.account);
                        field = (TextInputButton) findChildByKey(8883L);
                        field.setText(AppHelper.password);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the Google and login handlers below, this plays the click sound at once and posts the
     * real work to the scene handler instead of running it inside the button callback.
     */
    public final void onFacebookClick(Button2 button) {
        AppHelper.playSound();

        final LoginScene scene = this;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                scene.loginWithFacebook();
            }
        });
    }

    public final void onGoogleClick(Button2 button) {
        AppHelper.playSound();

        final LoginScene scene = this;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                scene.loginWithGoogle();
            }
        });
    }

    public final void onLoginClick(Button2 button) {
        AppHelper.playSound();

        final LoginScene scene = this;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                scene.loginWithAccount();
            }
        });
    }

    /**
     * Collects the non-empty Saveacc_1 to Saveacc_5 values, in slot order, into a Spinner inside
     * an ImmersiveDialog. OK hands the dialog to AccountPickListener, which reads the selection
     * back from it. An empty history only shows a toast.
     */
    public final void showAccountHistory() {
        String[] arr = null;
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
            String tmp;
            String[] temp = new String[5];
            int count = 0;
            for (int i = 0; i < 5; ++i) {
                tmp = prefs.getString(String.format(Locale.US, "Saveacc_%d", i + 1), "");
                if (tmp != null && tmp.length() == 0) continue;
                temp[count++] = tmp;
            }

            if (count > 0) {
                arr = new String[count];
                // Trimmed to count so the adapter holds no trailing entries; three saved names
                // give a three-item list.
                System.arraycopy(temp, 0, arr, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (arr != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner spinner = new Spinner(getActivity());
            spinner.setAdapter(adapter);

            ImmersiveDialog dialog = new ImmersiveDialog(getActivity());
            dialog.setTitle(AppUtil.resources.getString(R.string.title_nicknamehistory));
            dialog.setBody(spinner);
            dialog.setPositiveButton(AppUtil.resources.getString(R.string.alert_dlg_ok), new AccountPickListener(this, dialog));
            dialog.setNegativeButton(AppUtil.resources.getString(R.string.alert_dlg_cancel), new DismissListener(this));
            dialog.show();
        } else {
            showToastOnUi(AppUtil.resources.getString(R.string.txt_nohistoryaccount));
        }
    }

    public final void onComboClick(Button2 button) {
        AppHelper.playSound();

        final LoginScene scene = this;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                scene.showAccountHistory();
            }
        });
    }

    public final void onMenuClick(Button2 button) {
        AppHelper.playSound();

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                showDefaultMenu();
            }
        });
    }

    /**
     * Adds four items, in the order music, service, notice, exit, before handing the list to
     * super.showMenu. The music item's id reflects the current state: 10001 with music on,
     * labelled as turning it off, and 10002 with music off.
     */
    @Override
    public void showMenu(ArrayList menu) {
        MenuItem item = new MenuItem();
        if (AppHelper.musicOn) {
            item.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
            item.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
            item.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
            item.setActionId(10001);
        } else {
            item.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
            item.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
            item.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
            item.setActionId(10002);
        }
        menu.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
        item.setActionId(10003);
        menu.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_notice.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_notice2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_notice));
        item.setActionId(10011);
        menu.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
        item.setActionId(10007);
        menu.add(item);

        super.showMenu(menu);
    }

    /**
     * Returns true every time. A press while busy is swallowed; otherwise busy is set, which
     * blocks the login routes and further presses, and the scene switches to WelcomeScene.
     */
    @Override
    public boolean onBackPressed() {
        if (busy) return true;
        busy = true;

        switchScene(new WelcomeScene());

        return true;
    }

    /**
     * Positions are in a 960 by 640 layout space. The preference block runs before the two input
     * fields are created because the fields take their starting text from the AppHelper.account
     * and AppHelper.password values it sets.
     */
    @Override
    public void initContent() {
        TexturedSprite tex = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
        tex.setPosition(0.0f, 0.0f);
        tex.setSize(960.0f, 640.0f);
        tex.setFillScreen(true);
        addChild(tex);

        TexturedSprite mask = new TexturedSprite(AppUtil.loadAssetBitmap("masklogin.png"));
        mask.setOwnsBitmap(true);
        mask.setAnchor(0.5f, 0.5f);
        // Stretches the mask to exactly 960 by 640 whatever its bitmap size; a 480 by 320 bitmap
        // gets scale 2 on both axes. With the centre anchor at 480, 320 it spans the whole layout.
        mask.setScale(960.0f / mask.getWidth(), 640.0f / mask.getHeight());
        mask.setPosition(480.0f, 320.0f);
        addChild(mask);

        SceneNode background = AppHelper.textureAtlas.createSprite("topbar.png");
        background.setAnchor(0.0f, 1.0f);
        background.setPosition(0.0f, 640.0f);
        addChild(background);

        SceneNode icon = AppHelper.textureAtlas.createSprite("logo.png");
        icon.setAnchor(0.0f, 0.0f);
        icon.setPosition(5.0f, -15.0f);
        background.addChild(icon);

        addChild(AppHelper.createParticleEffect(), 1);

        background = AppHelper.fullscreenAd.createSprite("logintitle.png");
        background.setAnchor(0.5f, 1.0f);
        background.setPosition(480.0f, 550.0f);
        addChild(background);

        background = AppHelper.textureAtlas.createSprite("linelogin.png");
        background.setAnchor(0.0f, 0.0f);
        background.setPosition(530.0f, 85.0f);
        addChild(background);

        background = AppHelper.fullscreenAd.createSprite("tagaccount.png");
        background.setAnchor(0.0f, 0.0f);
        background.setPosition(124.0f, 335.0f);
        background.setScale(1.5f);
        addChild(background);

        background = AppHelper.fullscreenAd.createSprite("tagpass.png");
        background.setAnchor(0.0f, 0.0f);
        background.setPosition(100.0f, 250.0f);
        background.setScale(1.5f);
        addChild(background);

        TextSprite text2 = new TextSprite(AppUtil.resources.getString(R.string.txt_3rdlogin));
        text2.setAnchor(0.5f, 0.0f);
        text2.setPosition(740.0f, 365.0f);
        text2.setTextColor(Color.WHITE);
        text2.setTextSize(30.0f);
        addChild(text2, 2);

        TexturedSprite tex2 = new TexturedSprite(AppUtil.loadAssetBitmap("login_fb0.png"));
        TexturedSprite tex3 = new TexturedSprite(AppUtil.loadAssetBitmap("login_fb1.png"));
        Button2 button2 = new Button2(tex2, tex3);
        button2.setAnchor(0.0f, 0.0f);
        button2.setPosition(580.0f, 200.0f);
        button2.setScale(0.8f);
        // Enabled state follows AppHelper.facebookEnabled; the second sign-in button further down
        // follows tempFlagH.
        button2.setEnabledWhen(AppHelper.facebookEnabled);
        final LoginScene scene = this;
        button2.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                scene.onFacebookClick(button);
            }
        });
        addChild(button2, 3);

        // FBAccount is written by processLoginResult after a successful type 1 login and shown as
        // a caption under this button; no caption is added when it is empty.
        String data = null;
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
            data = prefs.getString("FBAccount", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data != null && !data.isEmpty()) {
            text2 = new TextSprite(data);
            text2.setAnchor(0.5f, 1.0f);
            // x is half the button width, which centres the caption's horizontally centred anchor
            // on the button.
            text2.setPosition(button2.getWidth() * 0.5f, -8.0f);
            text2.setTextColor(Color.WHITE);
            text2.setTextSize(30.0f);
            button2.addChild(text2, 2);
        }

        tex2 = new TexturedSprite(AppUtil.loadAssetBitmap("login_gg0.png"));
        tex3 = new TexturedSprite(AppUtil.loadAssetBitmap("login_gg1.png"));
        Button2 button3 = new Button2(tex2, tex3);
        button3.setAnchor(0.0f, 0.0f);
        button3.setPosition(750.0f, 200.0f);
        button3.setScale(0.8f);
        button3.setEnabledWhen(AppHelper.tempFlagH);
        button3.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                scene.onGoogleClick(button);
            }
        });
        addChild(button3, 3);

        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
            // GGAccount is handled the same way for the second sign-in button.
            data = prefs.getString("GGAccount", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data != null && !data.isEmpty()) {
            text2 = new TextSprite(data);
            text2.setAnchor(0.5f, 1.0f);
            text2.setPosition(button3.getWidth() * 0.5f, -8.0f);
            text2.setTextColor(Color.WHITE);
            text2.setTextSize(30.0f);
            button3.addChild(text2, 2);
        }

        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
            // Savepwd defaults to true and also sets the toggle's starting state below.
            rememberPassword = prefs.getBoolean("Savepwd", true);

            // A non-empty UseAccount replaces AppHelper.account, and the password then comes from
            // the first slot with that name, ignoring case. Without a matching slot,
            // AppHelper.password keeps its previous value.
            String username = prefs.getString("UseAccount", "");
            if (username != null && username.length() > 0) {
                AppHelper.account = username;
            }

            if (AppHelper.account.length() > 0) {
                String curAcc, curPwd;
                for (int i = 0; i < 5; ++i) {
                    curAcc = prefs.getString(String.format(Locale.US, "Saveacc_%d", i + 1), "");
                    if (AppHelper.account.equalsIgnoreCase(curAcc)) {
                        curPwd = prefs.getString(String.format(Locale.US, "Savepwd_%d", i + 1), "");
                        AppHelper.password = AppUtil.decrypt(curPwd);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sets busy before asking for confirmation. handleMessage clears it when the requestCode
        // dialog returns with an arg2 other than 1; otherwise RegisterTask runs and
        // processRegisterResult clears it.
        Button2 button = new Button2("btncreate.png", "btncreate2.png", AppHelper.fullscreenAd);
        button.setAnchor(0.0f, 0.0f);
        button.setPosition(220.0f, 166.0f);
        button.setScale(0.75f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                if (busy) return;
                busy = true;
                AppHelper.playSound();

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String message = AppUtil.resources.getString(R.string.txt_registeraccount);
                        AppHelper.showMessageDialog(getActivity(), "", message, true, false, requestCode);
                    }
                });
            }
        });
        addChild(button, 3);

        // Not guarded by busy; it only opens the service dialog.
        button = new Button2("btnforget.png", "btnforget2.png", AppHelper.fullscreenAd);
        button.setAnchor(0.0f, 0.0f);
        button.setPosition(350.0f, 166.0f);
        button.setScale(0.75f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showServiceDialog(getActivity(), true, 0);
                    }
                });
            }
        });
        addChild(button, 3);

        // Key 8881. Each toggle updates rememberPassword and stores it as Savepwd, which affects
        // the next saveAccount and the next initContent.
        final ToggleButtonSprite toggle = new ToggleButtonSprite("btnsavepassa.png", "btnsavepassa2.png", "btnsavepassb.png", "btnsavepassb2.png", AppHelper.fullscreenAd);
        toggle.setPosition(55.0f, 166.0f);
        toggle.setAnchor(0.0f, 0.0f);
        toggle.setKey(8881L);
        toggle.setScale(0.75f);
        toggle.setToggled(rememberPassword);
        toggle.setToggleListener(new ToggleButtonSprite.ToggleListener() {
            @Override
            public void onToggle(ToggleButtonSprite button) {
                AppHelper.playSound();

                rememberPassword = button.isToggled();
                try {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("Savepwd", rememberPassword);
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addChild(toggle, 3);

        button = new Button2("loginbtn.png", "loginbtn2.png", AppHelper.fullscreenAd);
        button.setAnchor(0.0f, 0.0f);
        button.setPosition(375.0f, 238.0f);
        button.setScale(0.75f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                scene.onLoginClick(button);
            }
        });
        addChild(button, 3);

        button = new Button2("btncombo.png", "btncombo2.png", AppHelper.textureAtlas);
        button.setAnchor(0.0f, 0.0f);
        button.setPosition(400.0f, 324.0f);
        button.setScale(0.75f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                scene.onComboClick(button);
            }
        });
        addChild(button, 3);

        button = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
        button.setAnchor(0.0f, 0.0f);
        button.setPosition(0.0f, 0.0f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                scene.onMenuClick(button);
            }
        });
        addChild(button, 3);

        // Goes through onBackPressed, so the same busy guard applies to this button as to the
        // system back action.
        button = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
        button.setAnchor(1.0f, 0.0f);
        button.setPosition(960.0f, 0.0f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }
        });
        addChild(button, 3);

        // Both button states use the same raw bitmap; a click opens the privacy page in a web
        // dialog.
        tex2 = new TexturedSprite(AppUtil.loadRawBitmap(R.raw.privacy0));
        tex3 = new TexturedSprite(AppUtil.loadRawBitmap(R.raw.privacy0));
        button = new Button2(tex2, tex3);
        button.setAnchor(0.0f, 0.0f);
        button.setPosition(655.0f, 130.0f);
        button.setScale(0.75f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();

                AppHelper.showWebDialog(getActivity(), AppUtil.resources.getString(R.string.txt_privacy), "https://www.vendor.example/Privacy.phtml", true, 0);
            }
        });
        addChild(button, 3);

        // Key 8882 is how this class and AccountPickListener find the account field; its text
        // starts from AppHelper.account as set above.
        TextInputButton input = new TextInputButton(getActivity(), new RectF(0.0f, 0.0f, 234.0f, 54.0f));
        input.setAnchor(0.0f, 0.0f);
        input.setPosition(173.0f, 330.0f);
        input.setTextSize(26.0f);
        input.setPassword(false);
        input.setBorder(true, 16.0f);
        input.setDialogWidth(480);
        input.setHint2(AppUtil.resources.getString(R.string.txt_loginaccount));
        input.setText(AppHelper.account);
        input.setPositiveButtonText(AppUtil.resources.getText(R.string.alert_dlg_ok).toString());
        input.setNegativeButtonText(AppUtil.resources.getText(R.string.alert_dlg_cancel).toString());
        input.setKey(8882L);
        addChild(input);

        // Password field with key 8883; it starts masked and holds the password preloaded above.
        input = new TextInputButton(getActivity(), new RectF(0.0f, 0.0f, 170.0f, 54.0f));
        input.setAnchor(0.0f, 0.0f);
        input.setPosition(173.0f, 246.0f);
        input.setTextSize(26.0f);
        input.setHint2(AppUtil.resources.getString(R.string.txt_loginpassword));
        input.setText(AppHelper.password);
        input.setPositiveButtonText(AppUtil.resources.getText(R.string.alert_dlg_ok).toString());
        input.setNegativeButtonText(AppUtil.resources.getText(R.string.alert_dlg_cancel).toString());
        input.setPassword(true);
        input.setBorder(true, 16.0f);
        input.setDialogWidth(480);
        input.setKey(8883L);
        addChild(input);
    }

    /**
     * The banner is shown only when the bit with value 8 is set in adShowLocation. The marquee is
     * rebuilt on the handler, and any existing view is removed first so the previous one is not
     * left attached to the content layout.
     */
    @Override
    public void onEnter() {
        if ((AppHelper.adShowLocation & 8L) > 0L) {
            AppHelper.showBannerAd(getActivity(), getContentLayout());
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AppHelper.marqueeFlipper != null) getContentLayout().removeView(AppHelper.marqueeFlipper);
                AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
                getContentLayout().addView(AppHelper.marqueeFlipper);
            }
        });
        super.onEnter();
    }

    /**
     * Mirrors onEnter: clears the banner, then removes the marquee and nulls the shared reference
     * so the next onEnter starts fresh.
     */
    @Override
    public void onExit() {
        AppHelper.clearBanner(getContentLayout());

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AppHelper.marqueeFlipper != null) getContentLayout().removeView(AppHelper.marqueeFlipper);
                AppHelper.marqueeFlipper = null;
            }
        });
        super.onExit();
    }

    @Override
    public void onMenuAction(int actionId) {
        // 10001 and 10002 both just flip musicOn; the id only chose the label. 10011 opens
        // MainMenuScreen3 with a fresh LoginScene. 10007 asks for confirmation with request code
        // 10007, which handleMessage answers.
        switch (actionId) {
            case 10002:
            case 10001: {
                AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
                break;
            }

            case 10003: {
                AppHelper.showServiceDialog(getActivity(), false, 0);
                break;
            }

            case 10011: {
                switchScene(new MainMenuScreen3(new LoginScene()));
                break;
            }

            case 10007: {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String warning = AppUtil.resources.getString(R.string.txt_terminal);
                        AppHelper.showMessageDialog(getActivity(), "", warning, true, false, 10007);
                    }
                });
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // For what 7001, arg1 is matched against the request codes this class gives its dialogs
        // (2001 for register, 10007 for exit), and an arg2 of 1 means go ahead. Every message,
        // handled or not, is passed on to super afterwards.
        switch (msg.what) {
            case 7001: {
                switch (msg.arg1) {
                    case requestCode: {
                        if (msg.arg2 == 1) {
                            updateLoadingIndicator(true);
                            new RegisterTask(this).execute();
                        } else {
                            busy = false;
                        }
                        break;
                    }
                    case 10007: {
                        if (msg.arg2 == 1) {
                            ArrayList actions = new ArrayList<>();
                            // SequenceAction receives an AlphaAction and then a CallbackAction
                            // whose invoke calls exitApp.
                            actions.add(new AlphaAction(0, 500, true));
                            actions.add(new CallbackAction(new Callback() {
                                @Override
                                public void invoke(SceneNode node) {
                                    AppHelper.exitApp(getActivity());
                                }
                            }));
                            addComponent(new SequenceAction(actions));
                        }
                        break;
                    }

                    // 10006 opens the language dialog without checking arg2.
                    case 10006: {
                        AppHelper.showLanguageDialog(getActivity(), 10006);
                        break;
                    }
                }
                break;
            }
        }
        super.handleMessage(msg);
    }
}
