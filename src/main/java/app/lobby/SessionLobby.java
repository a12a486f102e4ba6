/*
 * Lets the player choose settings for a new session (two stake values, a speed, a round option, a
 * note and a password) and sends them to the server. The server's replies are drained from a
 * shared string queue on the scene's handler. onEnter starts a MessageLoop over
 * AppHelper.initLanguage together with the messagePump runnable. Each pump run removes one entry
 * under the game lock and dispatches on its leading code: a join reply stores the session values
 * in AppHelper and switches to NetworkScreen, an error reply shows a message and allows another
 * submit, and a lost connection or return code goes through returnToLobby to LoginScreen. The
 * selector buttons keep their current choice as a child TextSprite keyed 1234, which the dialogs
 * preselect from and write to, and which submitSessionSettings reads back.
 */
package app.lobby;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.net.Connection;
import app.net.ConnectionThread;
import app.net.MessageLoop;
import app.core.AppUtil;
import app.core.ImmersiveDialog;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.Rect2;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import button.Listener;
import button.TextInputButton;
import button.ImageButton;
import button.TouchButton;

import com.ralvenex.itw.itwmj16.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SessionLobby extends BaseScene {
    /**
     * Node keys for the six editable controls; initContent passes them to setKey, and the dialogs
     * and submitSessionSettings pass them to findChildByKey to find the same controls again.
     */
    public final int openDiId=10;
    public final int openTaiId=11;
    public final int speedId=12;
    public final int roundId=13;
    public final int noteId=14;
    public final int passwordId=15;

    /**
     * Created and started in onEnter. stopMessageThread clears its running flag, and
     * processMessage checks that flag before it takes an entry.
     */
    public MessageLoop messageThread=null;
    /**
     * Set by submitSessionSettings and, in this class, cleared only by handleErrorReply. While it
     * is true, further presses of the open button send nothing.
     */
    public boolean busy=false;
    /**
     * True after the 1708 packet with stamp 1 has been sent and before onPause sends stamp 0. The
     * two packets therefore alternate, and neither method sends its packet twice in a row.
     */
    public boolean pinging=false;

    /**
     * Clears the loop's flag before notifying, so a thread woken from wait() on the queue's
     * monitor sees running as false. If onEnter has not run yet, only the notify happens.
     */
    private void stopMessageThread() {
        if (messageThread != null) {
            messageThread.running = false;
        }
        synchronized (AppHelper.initLanguage) {
            AppHelper.initLanguage.notify();
        }
    }

    // 与服务器通信的消息队列
    public final Runnable messagePump = new Runnable() {
        @Override
        public void run() {
            synchronized (getGameLock()) {
                processMessage();
            }
        }
    };
    /**
     * Handles at most one queued entry per call and reposts the pump after 100 ms while entries
     * remain, so a burst of messages is spread over several handler turns. It expects
     * messageThread to be set, as onEnter does before starting the loop. Once running is false, it
     * returns and leaves any remaining entries in the list.
     */
    private void processMessage() {
        if (messageThread.running == false)return;
        // The same list is handed to the MessageLoop in onEnter and used as a monitor in
        // stopMessageThread, so every access here synchronizes on it.
        final List<String> queue=AppHelper.initLanguage;
        final String s;
        synchronized (queue) {
            if (queue.isEmpty())return;
            // A null entry carries no message. It is dropped, and the pump is rescheduled only if
            // more entries wait behind it.
            s = queue.remove(0);
            if (s == null) {
                if (queue.isEmpty() == false) {
                    getHandler().postDelayed(messagePump, 100);
                }
                return;
            }
        }
        // connection lost
        if (s.equals("0")) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.showMessage(getActivity(), "",
                            AppUtil.resources.getString(R.string.error_login_loseconnection));
                }
            });
            returnToLobby();
            return;
        }
        // Only the leading code is read here. Each case below parses the same raw string again
        // with its own record type to get the rest of the fields.
        final IntRecord packet=new IntRecord();
        packet.parseValue(s);
        switch (packet.value) {
            case 2501:// show dialog
            {
                // NameRecord supplies the title and detail text of a server message box, shown on
                // the handler thread.
                final NameRecord packet2=new NameRecord();
                packet2.parse(s);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessage(getActivity(), packet2.title, packet2.detail);
                    }
                });
            }
            break;
            case 1703:// 回传
                // Sends the parsed record straight back, re-encoded by formatValue, so the reply
                // carries the code that was read.
                AppHelper.sendPacket(packet.formatValue());
                break;
            case 1516:// 返回主菜单
                // Returns without rescheduling, because returnToLobby has already stopped the loop
                // and is switching scenes.
                returnToLobby();
                return;
            case 1764:// 根据加入房间的返回值，更新本地的数据
                // handleJoinReply stops the loop itself. If the repost below still fires, the next
                // pump run returns at the running check.
                handleJoinReply(s);
                break;
            case 1765:// 错误返回码要显示错误提示信息
                handleErrorReply(s);
                break;
        }
        synchronized (queue) {
            // When the queue is empty, the pump stays idle until it is posted again; this method
            // never keeps itself running on an empty queue.
            if (queue.isEmpty() == false) {
                getHandler().postDelayed(messagePump, 100);
            }
        }
    }
    /**
     * Scheduled 10 seconds after resumeBackgroundMusic and cancelled in onPause. If it fires
     * first, the scene drops the connection and goes to the login screen.
     */
    public final Runnable heartbeatTask=new Runnable() {
        @Override
        public void run() {
            returnToLobby();
        }
    };
    private void handleErrorReply(String message) {
        // Cleared before parsing, so the user can submit again even when the reply cannot be
        // parsed.
        busy=false;// 上一次请求已经收到了返回值, 可以进行新的请求了
        // 不允许加入房间时会收到带有积分数量的错误码
        final RangeRecord packet=new RangeRecord();
        // On a parse failure, neither the balance nor the view changes, and no message is shown.
        if (packet.parse(message)==false) {
            return;
        }
        // The balance is kept in the form AppUtil.encryptLong returns, as in handleJoinReply, and
        // the player bar is then refreshed to show it.
        AppHelper.balance = AppUtil.encryptLong(packet.length);
        // 刷新界面
        refreshSessionView();
        // 错误提示信息
        final String msg;
        // Codes 12001 to 12014 each map to a fixed string, and any other code gets the generic
        // text. Only 12002, 12006, 12008 and 12009 put the record's offset into their string; for
        // example, index 12008 with offset 50 formats error_session_dinoenought with 50.
        switch (packet.index) {
            //以下错误码与开桌设置有关
            case 12001:
                msg=AppUtil.resources.getString(R.string.error_session_full);
                break;
            case 12002:
                msg=String.format(Locale.US,
                        AppUtil.resources.getString(R.string.error_session_pointnoenought),packet.offset);
                break;
            case 12003:
                msg=AppUtil.resources.getString(R.string.error_session_disablesession);
                break;
            case 12004:
                msg=AppUtil.resources.getString(R.string.error_session_banjoin);
                break;
            case 12005:
                msg=AppUtil.resources.getString(R.string.error_session_banopen);
                break;
            case 12006:
                msg=String.format(Locale.US,
                        AppUtil.resources.getString(R.string.error_session_creditnoenought),packet.offset);
                break;
            case 12007:
                msg=AppUtil.resources.getString(R.string.error_session_sameseat);
                break;
            case 12008:
                msg=String.format(Locale.US,
                        AppUtil.resources.getString(R.string.error_session_dinoenought),packet.offset);
                break;
            case 12009:
                msg=String.format(Locale.US,
                        AppUtil.resources.getString(R.string.error_session_tainoenought),packet.offset);
                break;
            case 12010:
                msg=AppUtil.resources.getString(R.string.error_session_neariprange);
                break;
            case 12011:
                msg=AppUtil.resources.getString(R.string.error_session_notvip);
                break;
            case 12012:
                msg=AppUtil.resources.getString(R.string.error_session_banjoinother);
                break;
            case 12013:
                msg=AppUtil.resources.getString(R.string.error_session_freeroundlimit);
                break;
            case 12014:
                msg=AppUtil.resources.getString(R.string.error_session_freetimelimit);
                break;
            default:
                msg=AppUtil.resources.getString(R.string.error_session_other);
        }
        // The text is chosen on the calling thread and captured as a final value, and the dialog
        // itself is built on the handler thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                AppHelper.showMessage(getActivity(), "", msg);
            }
        });
    }
    private void handleJoinReply(String message) {
        // 检查消息格式
        final ItemRecord packet=new ItemRecord();
        if (packet.parse(message)==false) {
            return;
        }
        // Copies each reply field into the matching AppHelper field; the balance is stored through
        // encryptLong, and isMaster is true only when state equals 1.
        AppHelper.balance = AppUtil.encryptLong(packet.serial);
        AppHelper.retryCounter = packet.level;
        AppHelper.showToast = packet.expiry;
        AppHelper.endTime = packet.cost;
        AppHelper.isFlagSet=packet.rarity;
        AppHelper.deviceCode=packet.title;
        AppHelper.localeName=packet.description;
        AppHelper.getNavigationBarHeight=packet.quality;
        AppHelper.isMaster=packet.state==1;
        // 刷新界面
        refreshSessionView();
        // 一切就绪，停止读取线程
        stopMessageThread();
        updateLoadingIndicator(true);
        // 跳转到牌桌界面
        switchScene(new NetworkScreen());
    }
    /**
     * Order matters: stop the pump, clear the stored room values, shut down the listener thread,
     * close the connection in the background, and only then switch to LoginScreen.
     */
    private void returnToLobby() {
        stopMessageThread();
        // 清除房间数字
        AppHelper.tempTextF = "";
        AppHelper.tempTextG = "";
        AppHelper.tempNumberH = 0;
        AppHelper.tempNumberI = 0;
        // 关闭服务器连接
        ConnectionThread listener = AppHelper.messageListener;
        // No listener may exist yet, so the shutdown is skipped when the field is null.
        if (listener != null) {
            listener.shutdown();
        }
        // The close runs on an AsyncTask worker, so the calling thread does not wait on network
        // teardown. A null connection makes the task do nothing.
        new DisconnectTask(AppHelper.resultListener).execute();
        // show main menu
        switchScene(new LoginScreen());
    }
    /**
     * Finds the player info bar by its fixed key under the game lock and asks it to redraw from
     * AppHelper. If the bar is not in the scene, nothing happens.
     */
    private void refreshSessionView() {
        synchronized (getGameLock()) {
            PlayerInfoBar bar = (PlayerInfoBar) findChildByKey(2131362177L);
            if (bar != null) {
                bar.refreshInfo();
            }
        }
    }
    // ------------------------------------------------



    // -----------------------------------------------
    //                  弹出菜单
    // -----------------------------------------------
    @Override
    public void showMenu(ArrayList<MenuItem> items) {
        // Adds exactly three items: a music toggle, service and exit. The toggle offers the
        // opposite of the current state, with id 10001 while music is on and 10002 while it is
        // off.
        MenuItem item=new MenuItem();
        // 打开或关闭音乐
        if (AppHelper.musicOn) {
            item.setNormalIcon( AppUtil.loadAssetBitmap("menu_musicoff.png") );
            item.setPressedIcon( AppUtil.loadAssetBitmap("menu_musicoff2.png") );
            item.setTitle( AppUtil.resources.getString(R.string.menu_txt_musicoff) );
            item.setId(10001);
        } else {
            item.setNormalIcon( AppUtil.loadAssetBitmap("menu_musicon.png") );
            item.setPressedIcon( AppUtil.loadAssetBitmap("menu_musicon2.png") );
            item.setTitle( AppUtil.resources.getString(R.string.menu_txt_musicon) );
            item.setId(10002);
        }
        // Each item needs a fresh MenuItem instance, because the list keeps a reference to every
        // one added.
        items.add(item);
        item=new MenuItem();
        item.setNormalIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
        item.setTitle(AppUtil.resources.getString(R.string.menu_txt_service));
        item.setId(10003);
        items.add(item);
        item=new MenuItem();
        item.setNormalIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
        item.setTitle(AppUtil.resources.getString(R.string.menu_txt_exit));
        item.setId(10007);
        items.add(item);
        super.showMenu(items);
    }



    // -----------------------------------------------
    //                  菜单响应
    // -----------------------------------------------
    @Override
    public void onMenuAction(final int id) {
        // Both music ids flip the current setting, so whichever toggle was shown produces the
        // opposite state. Exit does not leave at once; it posts a confirmation dialog that carries
        // the item id.
        switch (id) {
            case 10001:// 关闭音乐
            case 10002:// 打开音乐
                AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
                break;
            case 10003:
                AppHelper.showServiceDialog(getActivity(), false, 0);
                break;
            case 10007:// 离开游戏
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Passing id tags the dialog's result, and handleMessage checks for it in
                        // arg1.
                        AppHelper.showMessageDialog(getActivity(), "",
                                AppUtil.resources.getString(R.string.txt_exitlobbymsg),
                                true, false, id);
                    }
                });
                break;
        }
    }
    /**
     * Leaves only for a 7001 message whose arg1 is the exit id 10007 and whose arg2 is 1. Every
     * message, including that one, is still passed to the base class.
     */
    @Override
    public void handleMessage(Message msg) {
        // 处理退出游戏的菜单事件
        if (msg.what==7001 && msg.arg1==10007 && msg.arg2==1) {
            returnToLobby();
        }
        super.handleMessage(msg);
    }
    // -----------------------------------------------



    // -----------------------------------------------
    //              处理返回键的按下事件
    // -----------------------------------------------
    @Override
    public boolean onBackPressed() {
        // Returns true so the back event counts as handled once the switch to LobbyScene has been
        // requested.
        switchScene(new LobbyScene());
        return true;
    }
    // -----------------------------------------------



    // ------------------------------------------------
    //              初始化界面内容
    // ------------------------------------------------
    @Override
    public void initContent() {
        // draw background image
        TexturedSprite bg=new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
        // Positions use a 960 by 640 layout. The background is stretched to fill the screen, and
        // the title bar is hung from its (0,1) anchor at y 640 with the logo as its child.
        bg.setPosition(0,0);
        bg.setSize(960,640);
        bg.setFillScreen(true);
        addChild(bg);
        // draw title bar
        SceneNode titleBar=AppHelper.textureAtlas.createSprite("topbar.png");
        titleBar.setAnchor(0f,1f);
        titleBar.setPosition(0, 640);
        addChild(titleBar);
        // draw title
        SceneNode title=AppHelper.textureAtlas.createSprite("logo.png");
        title.setAnchor(0,0);
        title.setPosition(5, -15);
        titleBar.addChild(title);
        // player info bar
        addChild(new PlayerInfoBar(getGameLock()));
        // tag -di
        SceneNode tag= AppHelper.fullscreenAd.createSprite(AppHelper.createParticleEffect?"tagdi1.png":"tagdi2.png");
        tag.setAnchor(1f,0);
        tag.setPosition(340,395);
        tag.setScale(2);
        // Tags are added at layer 1, inputs at layer 2 and buttons at layer 3.
        addChild(tag, 1);
        // tag -tai
        tag= AppHelper.fullscreenAd.createSprite(AppHelper.createParticleEffect?"tagtai1.png":"tagtai2.png");
        tag.setAnchor(1f,0);
        tag.setPosition(810,395);
        tag.setScale(2);
        addChild(tag, 1);
        // tag -speed
        tag= AppHelper.fullscreenAd.createSprite("tagspeed.png");
        tag.setAnchor(1f,0);
        tag.setPosition(340,312);
        tag.setScale(2);
        addChild(tag, 1);
        // tag -round
        tag= AppHelper.fullscreenAd.createSprite("taground.png");
        tag.setAnchor(1f,0);
        tag.setPosition(810,312);
        tag.setScale(2);
        addChild(tag, 1);
        // tag -table note
        tag= AppHelper.fullscreenAd.createSprite("tagtablenote.png");
        tag.setAnchor(1f,0);
        tag.setPosition(630,225);
        tag.setScale(2);
        addChild(tag, 1);
        // tag -table password
        tag= AppHelper.fullscreenAd.createSprite("tagtablepass.png");
        tag.setAnchor(1f,0);
        tag.setPosition(475,145);
        tag.setScale(2);
        addChild(tag, 1);
        // table note input
        final TextInputButton textInput=new TextInputButton(
                getActivity(), new RectF(0,0,590,50));
        textInput.setAnchor(0.0f, 0.0f);
        textInput.setPosition(190, 220);
        textInput.setTextSize(26);
        textInput.setPassword(false);
        textInput.setBorder(true, 16);
        textInput.setDialogWidth(480);
        textInput.setPositiveButtonText(AppUtil.resources.getText(R.string.alert_dlg_ok).toString());
        textInput.setNegativeButtonText( AppUtil.resources.getText(R.string.alert_dlg_cancel).toString() );
        // When showNicknameDialog is true, the note field is disabled and shows the no-note hint
        // instead of the normal one.
        textInput.setEnabled(!AppHelper.showNicknameDialog);
        textInput.setKey((long)noteId);
        if (AppHelper.showNicknameDialog) {
            textInput.setHint2(AppUtil.resources.getString(R.string.txt_session_nonote));
        } else {
            textInput.setHint2(AppUtil.resources.getString(R.string.txt_session_note));
        }
        addChild(textInput,2);
        // table password input
        final TextInputButton passwordInput=new TextInputButton(
                getActivity(), new RectF(0,0,380,50));
        passwordInput.setAnchor(0.0f, 0.0f);
        passwordInput.setPosition(190, 140);
        passwordInput.setTextSize(26);
        passwordInput.setPassword(true);
        passwordInput.setBorder(true, 16);
        passwordInput.setDialogWidth(480);
        passwordInput.setPositiveButtonText(AppUtil.resources.getText(R.string.alert_dlg_ok).toString());
        passwordInput.setNegativeButtonText( AppUtil.resources.getText(R.string.alert_dlg_cancel).toString() );
        // The password field follows the same pattern with showMessage: when it is true, the field
        // is disabled and gets the no-password hint.
        passwordInput.setEnabled(!AppHelper.showMessage);
        passwordInput.setKey((long)passwordId);
        if (AppHelper.showMessage) {
            passwordInput.setHint2(AppUtil.resources.getString(R.string.txt_session_nopassword));
        } else {
            passwordInput.setHint2(AppUtil.resources.getString(R.string.txt_session_password));
        }
        addChild(passwordInput,2);
        /*创建“速度”选择对话框*/
        final String[]speedOptions=new String[]{
                AppUtil.resources.getString(R.string.session_speed_txt_0),
                AppUtil.resources.getString(R.string.session_speed_txt_1),
                AppUtil.resources.getString(R.string.session_speed_txt_2),
        };
        // The speed button is a blank image; its visible text is the key 1234 child added below.
        // It is disabled when showMessageDialog is true.
        ImageButton mButton=new ImageButton( AppUtil.loadRawBitmap(R.drawable.empty) );
        mButton.setSize(195, 60);
        mButton.setAnchor(0,0);
        mButton.setRecycleOnDestroy(true);
        mButton.setPosition(190, 300);
        mButton.setEnabled(!AppHelper.showMessageDialog);
        mButton.setKey((long) speedId);
        mButton.setClickListener(new Listener() {
            @Override
            public void onClick(TouchButton button) {
                AppHelper.playSound();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The Spinner is built on the handler thread, because Android views must
                        // be created there.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_item, speedOptions);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        final Spinner spinner = new Spinner(getActivity());
                        spinner.setAdapter(adapter);
                        // Preselects the entry whose text equals the label. If nothing matches,
                        // the spinner keeps its first entry.
                        synchronized(getGameLock()){
                            SceneNode node=findChildByKey((long) speedId);
                            if (node!=null){
                                TextSprite text=(TextSprite)node.findChildByKey((long)1234);
                                if (text!=null){
                                    String s=text.getPlainText();
                                    for (int i=0; i<speedOptions.length; i++){
                                        if (speedOptions[i].equals(s)){
                                            spinner.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        final ImmersiveDialog dialog = new ImmersiveDialog(getActivity());
                        dialog.setTitle(AppUtil.resources.getString(R.string.title_speed));
                        dialog.setBody(spinner);
                        // OK writes the chosen text into the label, which submitSessionSettings
                        // later turns back into an index. Cancel has no listener and only closes
                        // the dialog.
                        dialog.setPositiveButton(AppUtil.resources.getString(R.string.alert_dlg_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, int i) {
                                        final Spinner spinner = (Spinner) dialog.getCustomView();
                                        synchronized(getGameLock()) {
                                            SceneNode node = findChildByKey((long) speedId);
                                            if (node!=null) {
                                                TextSprite text = (TextSprite) node.findChildByKey((long) 1234);
                                                if (text != null) {
                                                    text.setText(spinner.getSelectedItem().toString());
                                                }
                                            }
                                        }// END OF SYNCHRONIZED
                                    }
                                }
                        );
                        dialog.setNegativeButton(AppUtil.resources.getString(R.string.alert_dlg_cancel), null);
                        dialog.show();
                    }
                });
            }
        });
        addChild(mButton, 3);
        // 创建speed提示标签
        Rect2 btnRegion=new Rect2(0,0,mButton.getWidth(), mButton.getHeight());
        // The label starts at the middle speed option, speedOptions[1], and is centred in the
        // button by its 0.5 anchor.
        TextSprite textSprite=new TextSprite(speedOptions[1], btnRegion.toRect());
        textSprite.setAnchor(0.5f, 0.5f);
        textSprite.setPosition(btnRegion.centerX(), btnRegion.centerY());
        textSprite.setTextColor(Color.WHITE);
        textSprite.setKey(1234L);
        textSprite.setTextSize(26);
        mButton.addChild(textSprite);
        /*创建“圈风”选择对话框*/
        // 如果满风选项为空，就建立默认数据
        if (AppHelper.showAlert.isEmpty()) {
            AppHelper.showAlert.add(0);
            AppHelper.showAlert.add(1);
            AppHelper.showAlert.add(2);
            AppHelper.showAlert.add(4);
        }
        final String[] roundOptions = new String[AppHelper.showAlert.size()];
        int i = 0;
        // 创建对话框内容
        for (Integer round : AppHelper.showAlert) {
            if (round==0) {
                roundOptions[i] = AppUtil.resources.getString(R.string.option_roundnolimit);
            } else {
                roundOptions[i] = String.format(Locale.US,
                        AppUtil.resources.getString(R.string.option_round), round);
            }
            i++;
        }
        mButton=new ImageButton( AppUtil.loadRawBitmap(R.drawable.empty) );
        mButton.setSize(195, 60);
        mButton.setRecycleOnDestroy(true);
        mButton.setAnchor(0,0);
        mButton.setPosition(680,300);
        mButton.setKey((long)roundId);
        // The round button is disabled when rateApp is true.
        mButton.setEnabled(!AppHelper.rateApp);
        mButton.setClickListener(new Listener() {
            @Override
            public void onClick(TouchButton button) {
                AppHelper.playSound();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_item, roundOptions);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        final Spinner spinner = new Spinner(getActivity());
                        spinner.setAdapter(adapter);
                        // Preselection works as for speed, matching the current label text against
                        // roundOptions.
                        synchronized(getGameLock()){
                            SceneNode node=findChildByKey((long) roundId);
                            if (node!=null){
                                TextSprite text=(TextSprite)node.findChildByKey((long)1234);
                                if (text!=null){
                                    String s=text.getPlainText();
                                    for (int i=0; i<roundOptions.length; i++){
                                        if (roundOptions[i].equals(s)){
                                            spinner.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        final ImmersiveDialog dialog = new ImmersiveDialog(getActivity());
                        dialog.setTitle(AppUtil.resources.getString(R.string.title_round));
                        dialog.setBody(spinner);
                        dialog.setPositiveButton(AppUtil.resources.getString(R.string.alert_dlg_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, int i) {
                                        final Spinner spinner = (Spinner) dialog.getCustomView();
                                        synchronized(getGameLock()) {
                                            SceneNode node = findChildByKey((long) roundId);
                                            if (node!=null) {
                                                TextSprite text = (TextSprite) node.findChildByKey((long) 1234);
                                                if (text != null) {
                                                    text.setText(spinner.getSelectedItem().toString());
                                                }
                                            }
                                        }
                                    }
                                }
                        );
                        dialog.setNegativeButton(AppUtil.resources.getString(R.string.alert_dlg_cancel), null);
                        dialog.show();
                    }
                });
            }
        });
        addChild(mButton, 3);
        // 创建圈风提示标签
        btnRegion=new Rect2(0,0,mButton.getWidth(), mButton.getHeight());
        // The round label starts at the first option, which is the no-limit text when the defaults
        // were used.
        textSprite=new TextSprite(roundOptions[0], btnRegion.toRect());
        textSprite.setAnchor(0.5f, 0.5f);
        textSprite.setPosition(btnRegion.centerX(), btnRegion.centerY());
        textSprite.setTextColor(Color.WHITE);
        textSprite.setKey(1234L);
        textSprite.setTextSize(26);
        mButton.addChild(textSprite);
        // 如果开启粒子特效，那么就是用文本输入框
        if (AppHelper.createParticleEffect) {
            // table button -DI
            TextInputButton button=new TextInputButton(
                    getActivity(), new RectF(0,0,190,60));
            button.setAnchor(0.0f, 0.0f);
            button.setPosition(195, 384);
            button.setTextSize(26);
            button.setBorder(true, 16);
            button.setDialogWidth(480);
            button.setTextColor(Color.WHITE);
            button.setPositiveButtonText(AppUtil.resources.getText(R.string.alert_dlg_ok).toString());
            button.setNegativeButtonText(AppUtil.resources.getText(R.string.alert_dlg_cancel).toString());
            button.setText(String.valueOf(AppHelper.sayTextLimit));
            // The text input carries openDiId itself, unlike the selector variant where the key
            // belongs to an ImageButton with a key 1234 label. submitSessionSettings casts
            // according to the same flag.
            button.setKey((long)openDiId);
            button.setHint2(AppUtil.resources.getString(R.string.txt_opendi));
            addChild(button,2);
            // table button -TAI
            button=new TextInputButton(
                    getActivity(), new RectF(0,0,190,60));
            button.setAnchor(0.0f, 0.0f);
            button.setPosition(680, 384);
            button.setTextSize(26);
            button.setBorder(true, 16);
            button.setDialogWidth(480);
            button.setTextColor(Color.WHITE);
            button.setPositiveButtonText(AppUtil.resources.getText(R.string.alert_dlg_ok).toString());
            button.setNegativeButtonText( AppUtil.resources.getText(R.string.alert_dlg_cancel).toString() );
            button.setText(String.valueOf(AppHelper.sayTextDelay));
            button.setKey((long)openTaiId);
            button.setHint2(AppUtil.resources.getString(R.string.txt_opentai));
            addChild(button,2);
            // 如果不开启粒子特效，那么就是用自定义下拉框
        } else {
            /*创建“开枪”选择对话框*/
            // 如果开枪选项为空，就建立默认数据
            if (AppHelper.showPasswordDialog.isEmpty()) {
                AppHelper.showPasswordDialog.add(new GridCell(0, 0));
                AppHelper.showPasswordDialog.add(new GridCell(50, 25));
                AppHelper.showPasswordDialog.add(new GridCell(100, 50));
                AppHelper.showPasswordDialog.add(new GridCell(200, 100));
            }
            final int size=AppHelper.showPasswordDialog.size();
            final String[] diOptions = new String[size];
            final String[] taiOptions=new String[size];
            // 创建对话框内容
            for (int j=0; j<size; j++) {
                GridCell setting=AppHelper.showPasswordDialog.get(j);
                diOptions[j] = String.format(Locale.US, "%d", setting.col);
                taiOptions[j]=String.format(Locale.US, "%d", setting.row);
            }
            // 创建开点按钮
            mButton=new ImageButton( AppUtil.loadRawBitmap(R.drawable.empty) );
            mButton.setSize(190, 60);
            mButton.setAnchor(0, 0);
            mButton.setRecycleOnDestroy(true);
            mButton.setPosition(210, 384);
            mButton.setKey((long)openDiId);
            mButton.setClickListener(new Listener() {
                @Override
                public void onClick(TouchButton button) {
                    AppHelper.playSound();
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The click plays the sound, and this runnable plays it again and
                            // posts the dialog one more handler turn later.
                            AppHelper.playSound();
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayAdapter<String> adapter=new ArrayAdapter<String>(
                                            getActivity(), android.R.layout.simple_spinner_item, diOptions);
                                    adapter.setDropDownViewResource(
                                            android.R.layout.simple_spinner_dropdown_item);
                                    final Spinner spinner=new Spinner(getActivity());
                                    spinner.setAdapter(adapter);
                                    // Preselects the current first-stake label among diOptions. A
                                    // starting value from sayTextLimit that is not in the list
                                    // leaves the first entry selected.
                                    synchronized (getGameLock()) {
                                        SceneNode node=findChildByKey(openDiId);
                                        if (node!=null){
                                            TextSprite text=(TextSprite) node.findChildByKey((long)1234);
                                            if (text!=null) {
                                                String s=text.getPlainText();
                                                for (int j=0; j<diOptions.length; j++){
                                                    if (diOptions[j].equals(s)){
                                                        spinner.setSelection(j);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    final ImmersiveDialog dialog = new ImmersiveDialog(getActivity());
                                    dialog.setTitle(AppUtil.resources.getString(R.string.txt_opendi));
                                    dialog.setBody(spinner);
                                    dialog.setPositiveButton(AppUtil.resources.getString(R.string.alert_dlg_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialogInterface, int i) {
                                                    // The selected text is read before the lock is
                                                    // taken. Only the label updates happen under it.
                                                    String s = ((Spinner) dialog.getCustomView()).getSelectedItem().toString();
                                                    synchronized (getGameLock()) {
                                                        SceneNode node=findChildByKey(openDiId);
                                                        if (node!=null) {
                                                            TextSprite text=(TextSprite) node.findChildByKey((long) 1234);
                                                            if (text != null) {
                                                                text.setText(s);
                                                            }
                                                        }
                                                        // set new value to openTaiButton
                                                        int i2;
                                                        // Finds the index of the chosen value so that the
                                                        // second stake can be set to its partner. With
                                                        // duplicate strings, the first match wins.
                                                        for (i2=0; i2<diOptions.length; i2++) {
                                                            if (diOptions[i2].equals(s)) {
                                                                break;
                                                            }
                                                        }
                                                        // Returning inside the synchronized block releases
                                                        // the lock. It is reached only when the chosen text
                                                        // is not in diOptions, and then the second label is
                                                        // left as it was.
                                                        if (i2>=diOptions.length) {
                                                            return;
                                                        }
                                                        SceneNode sceneNode=findChildByKey(openTaiId);
                                                        if (sceneNode!=null) {
                                                            TextSprite titleTag=(TextSprite) sceneNode.findChildByKey((long)1234);
                                                            if (titleTag!=null) {
                                                                // This keeps the two labels paired: choosing "100"
                                                                // as the first stake sets the second to "50" under
                                                                // the default pairs.
                                                                titleTag.setText(taiOptions[i2]);
                                                            }
                                                        }
                                                    }// END OF SYNCHRONIZED
                                                }
                                            }
                                    );
                                    dialog.setNegativeButton(AppUtil.resources.getString(R.string.alert_dlg_cancel), null);
                                    dialog.show();
                                }
                            });
                        }
                    });
                }
            });
            addChild(mButton, 3);
            // 创建开点类型标签
            btnRegion=new Rect2(0,0,mButton.getWidth(), mButton.getHeight());
            // The label starts from sayTextLimit, which is not checked against diOptions.
            textSprite=new TextSprite(String.valueOf(AppHelper.sayTextLimit), btnRegion.toRect());
            textSprite.setAnchor(0.5f, 0.5f);
            textSprite.setPosition(btnRegion.centerX(), btnRegion.centerY());
            textSprite.setTextColor(Color.BLACK);
            textSprite.setKey(1234L);
            textSprite.setTextSize(26);
            mButton.addChild(textSprite);
            /*创建“开泡”选择对话框*/
            mButton=new ImageButton( AppUtil.loadRawBitmap(R.drawable.empty) );
            mButton.setSize(195, 60);
            mButton.setAnchor(0,0);
            mButton.setPosition(680,384);
            mButton.setKey((long)openTaiId);
            // Mirrors the first-stake selector: choosing a second stake also sets the first
            // stake's label to the value at the same index.
            mButton.setClickListener(new Listener() {
                @Override
                public void onClick(TouchButton button) {
                    AppHelper.playSound();
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_item, taiOptions);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            final Spinner spinner = new Spinner(getActivity());
                            spinner.setAdapter(adapter);
                            synchronized (getGameLock()) {
                                SceneNode node=findChildByKey(openTaiId);
                                if (node!=null){
                                    TextSprite text=(TextSprite)node.findChildByKey((long)1234);
                                    if (text!=null){
                                        String s=text.getPlainText();
                                        for (int i=0; i<taiOptions.length; i++){
                                            if (taiOptions[i].equals(s)){
                                                spinner.setSelection(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            final ImmersiveDialog dialog = new ImmersiveDialog(getActivity());
                            dialog.setTitle(AppUtil.resources.getString(R.string.txt_opentai));
                            dialog.setBody(spinner);
                            dialog.setPositiveButton(AppUtil.resources.getString(R.string.alert_dlg_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialogInterface, int i) {
                                            final String s=((Spinner) dialog.getCustomView()).getSelectedItem().toString();
                                            synchronized (getGameLock()) {
                                                SceneNode node=findChildByKey(openTaiId);
                                                if (node!=null) {
                                                    TextSprite text = (TextSprite) node.findChildByKey((long) 1234);
                                                    if (text != null) {
                                                        text.setText(s);
                                                    }
                                                }
                                                // set new value to openDiButton
                                                int i2;
                                                // Same index lookup as for the first stake. The
                                                // first matching string decides the partner, and no
                                                // match leaves the first-stake label unchanged.
                                                for (i2=0; i2<taiOptions.length; i2++) {
                                                    if (taiOptions[i2].equals(s)) {
                                                        break;
                                                    }
                                                }
                                                if (i2>=taiOptions.length) {
                                                    return;
                                                }
                                                SceneNode sceneNode=findChildByKey(openDiId);
                                                if (sceneNode!=null) {
                                                    TextSprite titleTag=(TextSprite) sceneNode.findChildByKey((long)1234);
                                                    if (titleTag!=null) {
                                                        titleTag.setText(diOptions[i2]);
                                                    }
                                                }
                                            }// END OF SYNCHRONIZED
                                        }
                                    }
                            );
                            dialog.setNegativeButton(AppUtil.resources.getString(R.string.alert_dlg_cancel), null);
                            dialog.show();
                        }
                    });
                }
            });
            addChild(mButton, 3);
            // 创建开泡标签
            btnRegion=new Rect2(0,0,mButton.getWidth(), mButton.getHeight());
            // The label starts from sayTextDelay, which is not checked against taiOptions.
            textSprite=new TextSprite(String.valueOf(AppHelper.sayTextDelay), btnRegion.toRect());
            textSprite.setAnchor(0.5f, 0.5f);
            textSprite.setPosition(btnRegion.centerX(), btnRegion.centerY());
            textSprite.setTextColor(Color.BLACK);
            textSprite.setKey((long)1234);
            textSprite.setTextSize(26);
            mButton.addChild(textSprite);
        }
        /*创建"开始游戏"按钮*/
        Button2 openButton=new Button2("opensession_openbtn.png", "opensession_openbtn2.png",
                AppHelper.fullscreenAd);
        openButton.setAnchor(0,0);
        openButton.setPosition(650, 132);
        // The submit runs on the handler under the game lock, so it reads the labels while no
        // dialog callback is writing them.
        openButton.setButtonListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (getGameLock()) {
                            submitSessionSettings();
                        }
                    }
                });
            }
        });
        addChild(openButton, 3);
        // 菜单按钮
        Button2 mainButton=new Button2("common_menubtn.png", "common_menubtn2.png",
                AppHelper.textureAtlas);
        mainButton.setAnchor(0.0f, 0.0f);
        mainButton.setPosition(0,0);
        // The menu button sits at the bottom-left origin. The back button below is anchored at its
        // (1,0) corner at x 960, which places it at the opposite corner.
        mainButton.setButtonListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showDefaultMenu();
                    }
                });
            }
        });
        addChild(mainButton,3);
        // 返回按钮
        mainButton=new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
        mainButton.setAnchor(1.0f, 0.0f);
        mainButton.setPosition(960,0);
        mainButton.setButtonListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Reuses onBackPressed, so the on-screen back button and the device back
                        // key lead to the same LobbyScene switch.
                        onBackPressed();
                    }
                });
            }
        });
        addChild(mainButton,3);
    }
    // ------------------------------------------------



    // ------------------------------------------------
    //             更新房间选项
    // ------------------------------------------------
    public final void submitSessionSettings() {
        // Drops repeat presses until a reply arrives. Only an error reply clears busy, and a join
        // reply leaves this scene.
        if (busy) {
            return;
        }
        busy=true;
        // 更新本地存储的房间选项
        // 首先获取开点，并记录到本地设置中
        try {
            // The control type read here must match the one initContent built for the same
            // createParticleEffect value, because the casts below depend on it.
            if (AppHelper.createParticleEffect){
                TextInputButton button=(TextInputButton) findChildByKey((long) openDiId);
                if (button!=null){
                    String text=button.getText2();
                    // An empty field counts as 0; otherwise the text must parse as a long, so for
                    // example "50" gives 50.
                    AppHelper.showToast =text.isEmpty()?0:Long.parseLong(text);
                }
                button=(TextInputButton) findChildByKey((long) openTaiId);
                if (button!=null){
                    String text=button.getText2();
                    AppHelper.endTime =text.isEmpty()?0:Long.parseLong(text);
                }
            } else{
                SceneNode node=findChildByKey((long) openDiId);
                if (node!=null){
                    TextSprite text=(TextSprite)node.findChildByKey((long)1234);
                    if (text!=null){
                        String s=text.getPlainText();
                        AppHelper.showToast =s.isEmpty()?0:Long.parseLong(s);
                    }
                }
                node=findChildByKey((long) openTaiId);
                if (node!=null){
                    TextSprite text=(TextSprite)node.findChildByKey((long)1234);
                    if (text!=null){
                        String s=text.getPlainText();
                        AppHelper.endTime =s.isEmpty()?0:Long.parseLong(s);
                    }
                }
            }
        } catch(Exception err) {// 输入无效时恢复默认值
            err.printStackTrace();
            AppHelper.endTime =AppHelper.sayTextDelay;
            AppHelper.showToast =AppHelper.sayTextLimit;
        }
        // 接下来保存桌名
        TextInputButton input=(TextInputButton)findChildByKey(noteId);
        if(input!=null){
            AppHelper.deviceCode=input.getText2();
        }
        // 接下来保存密码
        input=(TextInputButton)findChildByKey(passwordId);
        if(input!=null){
            AppHelper.localeName=input.getText2();
        }
        // 接下来保存游戏速度
        SceneNode node=findChildByKey((long) speedId);
        if (node!=null){
            TextSprite text=(TextSprite)node.findChildByKey((long)1234);
            if (text!=null){
                String s=text.getPlainText();
                // Rebuilds the speed strings to turn the label back into its index 0 to 2. A label
                // that matches none of them leaves isFlagSet at its previous value.
                final String[] speedOptions={
                        AppUtil.resources.getString(R.string.session_speed_txt_0),
                        AppUtil.resources.getString(R.string.session_speed_txt_1),
                        AppUtil.resources.getString(R.string.session_speed_txt_2),
                };
                for (int i=0; i<speedOptions.length; i++){
                    if (speedOptions[i].equals(s)){
                        AppHelper.isFlagSet =(byte)i;
                        break;
                    }
                }
            }
        }
        // 最后保存圈风
        node=findChildByKey((long) roundId);
        if (node!=null){
            TextSprite text=(TextSprite)node.findChildByKey((long)1234);
            if (text!=null){
                String s=text.getPlainText();
                // Rebuilds the round strings in list order, so the matched index selects the value
                // stored in showAlert at that position; for example, the label formatted from 4
                // yields 4, kept as a byte. No match leaves the previous value.
                final int size=AppHelper.showAlert.size();
                final String[] roundOptions = new String[size];
                int i = 0;
                for (Integer round : AppHelper.showAlert) {
                    if (round==0){
                        roundOptions[i]=AppUtil.resources.getString(R.string.option_roundnolimit);
                    } else {
                        roundOptions[i] = String.format(Locale.US,
                                AppUtil.resources.getString(R.string.option_round), round);
                    }
                    i++;
                }
                for (i=0; i<roundOptions.length; i++){
                    if (roundOptions[i].equals(s)){
                        AppHelper.getNavigationBarHeight=AppHelper.showAlert.get(i).byteValue();
                        break;
                    }
                }
            }
        }
        // 向服务器发送房间设置
        SessionInfoMessage message=new SessionInfoMessage();
        message.value=1705;
        message.userId= AppHelper.showToast;
        message.roomId=AppHelper.endTime;
        message.option= AppHelper.getNavigationBarHeight;
        message.speed= AppHelper.isFlagSet;
        message.password= AppHelper.localeName;
        message.note=AppHelper.deviceCode;
        AppHelper.sendPacket(message.toText());
    }
    // -------------------------------------------------



    // -------------------------------------------------
    //           进入或离开菜单界面的消息
    // -------------------------------------------------
    @Override
    public void resumeBackgroundMusic() {
        // Arms the 10 second timeout only while the loop is running and isFlagSet(19) is false.
        // The 1708 packet with stamp 1 is sent only if it is not already outstanding.
        if (messageThread!=null && messageThread.running && !AppHelper.isFlagSet(19)){
            getHandler().postDelayed(heartbeatTask, 10*1000L);
        }
        if (!pinging){
            LongRecord pingMessage=new LongRecord();
            pingMessage.value=1708;
            pingMessage.stamp=1L;
            AppHelper.sendPacket(pingMessage.formatValues());
        }
        pinging=true;
    }
    @Override
    public void onPause() {
        // Cancels the pending timeout, then sends stamp 0 only if stamp 1 was sent, which keeps
        // the two packets paired.
        getHandler().removeCallbacks(heartbeatTask);
        if (pinging) {
            LongRecord pingMessage = new LongRecord();
            pingMessage.value = 1708;
            pingMessage.stamp = 0L;
            AppHelper.sendPacket(pingMessage.formatValues());
        }
        pinging=false;
    }
    @Override
    public void onEnter() {
        // 创建广播对象
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Removes any marquee left in the content layout before adding a new one, so only
                // one is attached at a time.
                if (AppHelper.marqueeFlipper!=null) {
                    getContentLayout().removeView(AppHelper.marqueeFlipper);
                }
                // 显示广播
                AppHelper.marqueeFlipper = AppHelper.createMarqueeView(
                        getActivity());
                getContentLayout().addView( AppHelper.marqueeFlipper );
            }
        });
        // 启动读取线程
        messageThread=new MessageLoop(getHandler(), messagePump, AppHelper.initLanguage);
        messageThread.setPriority(Thread.NORM_PRIORITY+1);
        messageThread.setDaemon(true);
        messageThread.start();
        super.onEnter();
    }
    @Override
    public void onExit() {
        // 删除广播对象
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AppHelper.marqueeFlipper!=null) {
                    getContentLayout().removeView( AppHelper.marqueeFlipper );
                }
                AppHelper.marqueeFlipper = null;
            }
        });
        // 停止读取线程
        stopMessageThread();
        super.onExit();
    }
    // -------------------------------------------------



    // 在后台关闭服务器连接
    public static class DisconnectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Given by returnToLobby from AppHelper.resultListener and may be null.
         */
        public final Connection connection;

        public DisconnectTask(Connection connection) {
            this.connection=connection;
        }
        @Override
        public Void doInBackground(Void...args) {
            // Runs on the AsyncTask worker thread. A null connection is skipped, and the task
            // always returns null because it reports no result.
            if (connection!=null) {
                connection.close(true);
            }
            return null;
        }
    }
}
