/*
 * Builds the single-player lobby: a background, a rank bar showing the nickname and stored point,
 * buttons that switch scenes, and an options menu whose dialogs report back as messages. On
 * entering, checkRecordSync decides whether the records in SharedPreferences must be synced. If
 * so, fetchRecord packs them into a StatsXmlHandler, and RecordLoadTask uploads it off the UI
 * thread and hands the reply to applyRecord. applyRecord either saves the remote record through
 * saveRecord, asks about overwriting via dialog 10013, or falls back to promptNickname. syncState
 * links these steps: a sync sets it to 2 to hold the start button, and the completing paths set it
 * back to 0.
 */
package app.lobby;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;

import com.ralvenex.itw.itwmj16.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import app.core.AppUtil;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.net.ServerApi;
import app.net.StatsXmlHandler;

import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.SequenceAction;

public class SinglePlayScene extends BaseScene {
    /** 将本地记录与服务器同步，完成后交给场景处理结果 */
    public static class RecordLoadTask extends AsyncTask<Void /*Param*/, Void /*Progress*/, StatsXmlHandler /*Result*/> {
        /** 对依赖的外部变量引用做弱化处理 */
        public final WeakReference activityRef;
        /** 要同步的本地记录 */
        public final StatsXmlHandler record;
        /** 执行模式 */
        public final int mode;

        /**
         * record may be null, because saveRecord starts a mode 1 task with no record; mode and
         * record reach ServerApi.uploadStats unchanged.
         */
        public RecordLoadTask(SinglePlayScene owner, StatsXmlHandler record, int mode) {
            activityRef = new WeakReference<>(owner);
            this.record = record;
            this.mode = mode;
        }

        /**
         * Runs off the UI thread; any exception from the upload is printed and becomes a null
         * result, which applyRecord handles the same way as an empty reply.
         */
        @Override
        public StatsXmlHandler doInBackground(Void... data) {
            StatsXmlHandler resultData = null;
            try {
                resultData = ServerApi.uploadStats(mode, record);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return resultData;
        }

        /**
         * AsyncTask runs this on the UI thread after doInBackground, so applyRecord may touch
         * views and post dialogs directly; a scene that has already been collected simply drops
         * the result.
         */
        @Override
        public void onPostExecute(StatsXmlHandler result) {
            final SinglePlayScene activity = (SinglePlayScene) activityRef.get();
            if (activity == null) {
                // 界面不存在，取消后续处理
                return;
            }

            // 处理同步结果
            SinglePlayScene.applyRecordStatic(activity, result);
        }
    }

    /**
     * Static bridge the task uses to reach applyRecord on the scene it recovered from its weak
     * reference.
     */
    public static void applyRecordStatic(SinglePlayScene activity, StatsXmlHandler result) {
        activity.applyRecord(result);
    }

    /** 开始按钮的等待计数，为 0 时才允许开始游戏 */
    public int syncState = 0;
    /** 等待用户确认覆盖的远端记录 */
    public StatsXmlHandler pendingRecord = null;

    /**
     * Builds the option list and hands it to the base showMenu. The first item toggles music and
     * carries id 10001 or 10002 depending on the current state. The other items have fixed ids,
     * and onMenuAction switches on all of these ids.
     */
    @Override
    public void showMenu(ArrayList<MenuItem> menuList) {
        MenuItem menuItem;
        // When music is on, the menu offers "music off" (10001), otherwise "music on" (10002);
        // onMenuAction treats both ids alike by inverting AppHelper.musicOn.
        if (AppHelper.musicOn) {
            menuItem = new MenuItem();
            menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
            menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
            menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
            menuItem.setId(10001);
        } else {
            menuItem = new MenuItem();
            menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
            menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
            menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
            menuItem.setId(10002);
        }
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
        menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
        menuItem.setId(10003);
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_notice.png"));
        menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_notice2.png"));
        menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_notice));
        menuItem.setId(10011);
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_nickname.png"));
        menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_nickname2.png"));
        menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_changenick));
        menuItem.setId(10010);
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_language.png"));
        menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_language2.png"));
        menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_language));
        menuItem.setId(10006);
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
        menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
        menuItem.setId(10007);
        menuList.add(menuItem);

        super.showMenu(menuList);
    }

    /**
     * Back always leads to WelcomeScene; the on-screen back button also calls this method.
     */
    @Override
    public boolean onBackPressed() {
        switchScene(new WelcomeScene());
        return true; //是否拦截该事件
    }

    /**
     * Lays out the scene in a 960 by 640 space. The rank bar's nickname and point texts are keyed
     * 1 and 2 under the bar, and later code finds them only through these keys.
     */
    @Override
    public void initContent() {
        // 背景
        TexturedSprite background = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
        background.setPosition(0, 0);
        background.setSize(960, 640);
        background.setFillScreen(true);
        addChild(background);

        // 顶部栏
        SceneNode topbar = AppHelper.textureAtlas.createNode("topbar.png");
        topbar.setAnchor(0, 1);
        topbar.setPosition(0, 640);
        addChild(topbar);

        // iTWlogo
        SceneNode logo = AppHelper.textureAtlas.createNode("logo.png");
        logo.setAnchor(0, 0);
        logo.setPosition(5, -15);
        topbar.addChild(logo);

        // 单机排行
        SceneNode singleTop = AppHelper.textureAtlas.createNode("singletop.png");
        singleTop.setAnchor(0, 1);
        singleTop.setPosition(10, 558);
        // Key 8888 is how handleMessage, onTouchDown and saveRecord find this bar; changing it
        // breaks their lookups.
        singleTop.setKey(8888);
        addChild(singleTop);
        // The point shown falls back to 10000 when nothing is stored or reading fails, the same
        // default fetchRecord uploads.
        long rankValue = 10000;
        try {
            final SharedPreferences settings = getActivity().getSharedPreferences("Avector.iTWMJ", 0);
            // Loads the saved nickname into the shared AppHelper.nickname, whose emptiness later
            // decides whether promptNickname forces a name.
            AppHelper.nickname = settings.getString("SingleRecord_Nickname", "");
            // The default is encoded with encryptLong first, so decodeLong reads a stored value
            // and the default the same way.
            String itemString = settings.getString("SingleRecord_Point", AppUtil.encryptLong(rankValue));
            rankValue = AppUtil.decodeLong(itemString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TextSprite tipNick = new TextSprite(AppHelper.nickname);
        tipNick.setAnchor(0f, .5f);
        tipNick.setPosition(60, singleTop.getHeight() / 2.0f);
        tipNick.setTextColor(Color.WHITE);
        tipNick.setTextSize(32);
        tipNick.setKey(1);
        tipNick.setShadow(3, 2, 2, Color.LTGRAY);
        singleTop.addChild(tipNick);
        TextSprite tipRank = new TextSprite(String.valueOf(rankValue));
        tipRank.setAnchor(1f, .5f);
        tipRank.setPosition(singleTop.getWidth() - 60, singleTop.getHeight() / 2.0f);
        tipRank.setTextColor(Color.WHITE);
        tipRank.setTextSize(32);
        tipRank.setKey(2);
        tipRank.setShadow(3, 2, 2, Color.LTGRAY);
        singleTop.addChild(tipRank);

        // 粒子
        SceneNode particle = AppHelper.createParticleEffect();
        addChild(particle, 1);

        Button2 button;

        // 开始
        button = new Button2("single_startbtn.png", "single_startbtn2.png", AppHelper.fullscreenAd);
        button.setAnchor(.5f, .5f);
        button.setPosition(180, 280);
        button.setScale(1.7f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 target) {
                // 等待计数未归零或被阻止时不开始
                if (takeStartCountdown(SinglePlayScene.this) > 0 || AppHelper.blockSingle) {
                    return;
                }

                // 播放音效
                AppHelper.playSound();

                // 显示加载提示后切场
                updateLoadingIndicator(true);
                // blockSingle is checked again when the runnable runs, so a block set between the
                // tap and the posted run still prevents the switch to OptionsScreen.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // 被阻止时不切场
                        if (AppHelper.blockSingle) {
                            return;
                        }
                        switchScene(new OptionsScreen());
                    }
                });
            }
        });
        addChild(button, 3);

        // 记录
        button = new Button2("single_recordbtn.png", "single_recordbtn2.png", AppHelper.fullscreenAd);
        button.setAnchor(.5f, .5f);
        button.setPosition(380, 280);
        button.setScale(1.7f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 target) {
                // 播放音效
                AppHelper.playSound();

                // 切换场景
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switchScene(new RecordScreen());
                    }
                });
            }
        });
        addChild(button, 3);

        // 排名
        button = new Button2("single_rankbtn.png", "single_rankbtn2.png", AppHelper.fullscreenAd);
        button.setAnchor(.5f, .5f);
        button.setPosition(580, 280);
        button.setScale(1.7f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 target) {
                // 播放音效
                AppHelper.playSound();

                // 切换场景
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switchScene(new MainMenuScreen());
                    }
                });
            }
        });
        addChild(button, 3);

        // 更多
        button = new Button2("single_morebtn.png", "single_morebtn2.png", AppHelper.fullscreenAd);
        button.setAnchor(.5f, .5f);
        button.setPosition(780, 280);
        button.setScale(1.7f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 target) {
                // 播放音效
                AppHelper.playSound();

                // 打开开发者页面
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 尝试打开 Google Play
                            Intent toMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=DEVELOPER_ID"));
                            // startActivity throws when no app handles the market scheme, which
                            // moves control to the catch that opens the R.string.app_dev address
                            // instead.
                            getActivity().startActivity(toMarket);
                        } catch (Exception ex) {
                            // 无法打开市场时改用资源中的开发者主页地址
                            ex.printStackTrace();
                            Intent toPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtil.resources.getString(R.string.app_dev)));
                            getActivity().startActivity(toPlayStore);
                        }
                    }
                });
            }
        });
        addChild(button, 3);

        // 视频
        if (AppHelper.tempFlagK) {
            // The video button is added only if AppHelper.tempFlagK is set at the time the scene
            // is built.
            button = new Button2("btnvideo.png", "btnvideo2.png", AppHelper.fullscreenAd);
            button.setAnchor(0, 1);
            button.setPosition(690, 530);
            button.setListener(new Button2.ButtonListener() {
                @Override
                public void onClick(Button2 target) {
                    // 播放音效
                    AppHelper.playSound();

                    // 切换场景
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            switchScene(new HomeScene());
                        }
                    });
                }
            });
            addChild(button, 3);
        }

        // 菜单
        button = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
        button.setAnchor(0, 0);
        button.setPosition(0, 0);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 target) {
                // 播放音效
                AppHelper.playSound();

                // 显示菜单
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showDefaultMenu();
                    }
                });
            }
        });
        addChild(button, 3);

        // 返回
        button = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
        button.setAnchor(1, 0);
        button.setPosition(960, 0);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 target) {
                // 播放音效
                AppHelper.playSound();

                // 返回上一场景
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the same path as the hardware back key.
                        onBackPressed();
                    }
                });
            }
        });
        addChild(button, 3);
    }

    /**
     * Shows the banner only when bit 0 of adShowLocation is set, replaces the marquee on the UI
     * handler, and starts the record check, all before the base onEnter runs.
     */
    @Override
    public void onEnter() {
        // 加载广告条（允许显示时才加载）
        if ((AppHelper.adShowLocation & 1L) > 0L) {
            AppHelper.showBannerAd(getActivity(), getContentLayout());
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // 加载跑马灯
                if (AppHelper.marqueeFlipper != null) {
                    // AppHelper.marqueeFlipper holds the last marquee added. It is removed from
                    // the layout before a new one takes its place, so repeated entries do not
                    // stack marquee views.
                    getContentLayout().removeView(AppHelper.marqueeFlipper);
                }
                AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
                getContentLayout().addView(AppHelper.marqueeFlipper);
            }
        });
        // 检查单机记录同步问题
        checkRecordSync();
        super.onEnter();
    }

    /**
     * Undoes onEnter's view changes. The banner is cleared, and on the handler the marquee is
     * removed and the shared field nulled, so the next onEnter builds a fresh one.
     */
    @Override
    public void onExit() {
        // 清理广告条
        AppHelper.clearBanner(getContentLayout());
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // 清理跑马灯
                if (AppHelper.marqueeFlipper != null) {
                    getContentLayout().removeView(AppHelper.marqueeFlipper);
                }
                AppHelper.marqueeFlipper = null;
            }
        });
        super.onExit();
    }

    /**
     * Ids match those set in showMenu. The dialog ids 10006, 10007 and 10010 passed to the helpers
     * are the arg1 values that handleMessage switches on when the dialogs answer.
     */
    @Override
    public void onMenuAction(int menuId) {
        switch (menuId) {
            case 10001:
            case 10002: {
                // 声音开关
                AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
                break;
            }
            case 10003: {
                // 客服信息
                AppHelper.showServiceDialog(getActivity(), false, 0);
                break;
            }
            case 10006: {
                // 选择要显示的语言
                AppHelper.showLanguageDialog(getActivity(), 10006);
                break;
            }
            case 10007: {
                // 退出
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessageDialog(getActivity(), "", AppUtil.resources.getString(R.string.txt_terminal), true, false, 10007);
                    }
                });
                break;
            }
            case 10010: {
                // 修改昵称
                AppHelper.showNicknameDialog(getActivity(), AppHelper.nickname, 10010);
                break;
            }
            case 10011: {
                // 打开公告
                switchScene(new MainMenuScreen3(new SinglePlayScene()));
                break;
            }
        }
    }

    /**
     * Dialog answers arrive with what 7001, arg1 set to the dialog id, and arg2 set to 1 for the
     * confirming branch. Cases that return (10006, 10007, 10013) skip super.handleMessage. Cases
     * 10010 and 10014, any other arg1 and any other what still reach it.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 7001: {
                switch (msg.arg1) {
                    case 10006: {
                        // 确认切换语言
                        if (msg.arg2 == 1) {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    AppHelper.showMessage(getActivity(), "", AppUtil.resources.getString(R.string.txt_changelanguage));
                                }
                            });
                        }
                        return;
                    }
                    case 10007: {
                        // 确认退出程序
                        if (msg.arg2 == 1) {
                            // exitApp is placed after the AlphaAction inside a SequenceAction
                            // added to this scene, not called directly.
                            ArrayList actions = new ArrayList<>();
                            actions.add(new AlphaAction(0, 500, true));
                            actions.add(new CallbackAction(new Callback() {
                                @Override
                                public void invoke(SceneNode target) {
                                    AppHelper.exitApp(getActivity());
                                }
                            }));
                            addComponent(new SequenceAction(actions));
                        }
                        return;
                    }
                    case 10010: {
                        // 昵称变更提示
                        if (msg.arg2 == 1) {
                            // Refreshes the nickname text (bar 8888, child key 1) after the
                            // nickname dialog; syncState is then cleared whatever the answer,
                            // which frees the start button.
                            SceneNode tmp = findChildByKey(8888);
                            if (tmp != null) {
                                TextSprite fontImage = (TextSprite) tmp.findChildByKey(1);
                                if (fontImage != null) {
                                    fontImage.setText(AppHelper.nickname);
                                }
                            }
                        }
                        syncState = 0;
                        break;
                    }
                    case 10013: {
                        // 覆盖旧记录提示
                        if (msg.arg2 == 1) {
                            saveRecord(pendingRecord);
                        } else {
                            fetchRecord(3);
                        }
                        syncState = 0;
                        // Cleared after use, so a later 10013 answer cannot save a record that was
                        // already handled.
                        pendingRecord = null;
                        return;
                    }
                    case 10014: {
                        // 昵称信息填写提示（首次游戏时直接输入）
                        syncState = 0;
                        SceneNode tmp = findChildByKey(8888);
                        if (tmp != null) {
                            TextSprite fontImage = (TextSprite) tmp.findChildByKey(1);
                            if (fontImage != null) {
                                fontImage.setText(AppHelper.nickname);
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        super.handleMessage(msg);
    }

    /**
     * Any touch inside the rank bar opens the nickname dialog with id 10010, and the touch is
     * still passed on to the base class.
     */
    @Override
    public void onTouchDown(float x, float y) {
        // 点击单机排行栏时修改昵称
        SceneNode tmp = findChildByKey(8888);
        if (tmp != null) {
            if (tmp.containsPoint(x, y)) {
                // 修改昵称
                AppHelper.showNicknameDialog(getActivity(), AppHelper.nickname, 10010);
            }
        }
        super.onTouchDown(x, y);
    }

    /**
     * Handles the upload result. Every non-null result stamps the check time and clears the
     * first-run flag; codes 100 and 101 also clear the update flag. Together these keep
     * checkRecordSync from syncing again for ten minutes. Only code 101 with replace 2 or 3
     * changes the local record. Every other case, including a null result or an exception, ends in
     * promptNickname.
     */
    public final void applyRecord(StatsXmlHandler result) {
        // 取消加载（不论远程返回结果如何都需要取消）
        updateLoadingIndicator(false);

        // 没记录
        if (result == null) {
            promptNickname();
            return;
        }
        // 记录存在，矫正本地数据
        try {
            final SharedPreferences settings = getActivity().getSharedPreferences("Avector.iTWMJ", 0);
            SharedPreferences.Editor edit = settings.edit();
            if (result.resultCode.equals("100") || result.resultCode.equals("101")) {
                // 结果码为 100 或 101 时清除更新标记
                edit.putBoolean("SingleRecord_Update", false);
            }
            edit.putLong("SingleRecord_Check", System.currentTimeMillis());
            edit.putBoolean("SingleRecord_First", false);
            edit.apply();
            if (result.resultCode.equals("101")) {
                // 按 replace 决定是否用远端记录覆盖本地记录
                if (result.replace == 2) {
                    // 弹窗提示（需要延迟保存）
                    pendingRecord = result;
                    final String text;
                    if (result.message.isEmpty()) {
                        text = AppUtil.resources.getString(R.string.txt_overwriterecord);
                    } else {
                        text = result.message;
                    }
                    // The dialog is posted with id 10013, and this method returns without touching
                    // syncState, so the start button stays held until handleMessage gets the
                    // answer.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.showMessageDialog(getActivity(), "", text, true, false, 10013);
                        }
                    });
                    return;
                } else {
                    // replace 3 overwrites without asking; any other replace value falls through
                    // to promptNickname.
                    if (result.replace == 3) {
                        // 直接执行覆盖
                        saveRecord(result);
                        syncState = 0;
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            // A failure here, such as a null resultCode making equals throw, is printed and still
            // ends in promptNickname.
            ex.printStackTrace();
        }
        // 提示输入昵称
        promptNickname();
    }

    /**
     * Copies every field of the record into the shared nickname, the device key and preferences,
     * encoding numbers with encryptLong. It then starts a follow-up task and refreshes the rank
     * bar. A null result throws at its first read, and the exception is only printed. Nothing is
     * written when no preferences object is returned.
     */
    public final void saveRecord(StatsXmlHandler result) {
        try {
            final SharedPreferences settings = getActivity().getSharedPreferences("Avector.iTWMJ", 0);
            if (settings != null) {
                AppHelper.nickname = result.nickname;
                AppHelper.deviceFingerprint = result.userKey;

                final SharedPreferences.Editor edit = settings.edit();
                edit.putString("UserKey", result.userKey);
                edit.putString("SingleRecord_Nickname", result.nickname);
                edit.putString("SingleRecord_Point", AppUtil.encryptLong(result.point));
                edit.putString("SingleRecord_Zhimo", AppUtil.encryptLong(result.zhimo));
                edit.putString("SingleRecord_Hu", AppUtil.encryptLong(result.hu));
                edit.putString("SingleRecord_Gun", AppUtil.encryptLong(result.gun));
                edit.putString("SingleRecord_Lose", AppUtil.encryptLong(result.lose));
                edit.putString("SingleRecord_Game", AppUtil.encryptLong(result.playGame));
                edit.putString("SingleRecord_WinTai", AppUtil.encryptLong(result.winTai));
                edit.putString("SingleRecord_LoseTai", AppUtil.encryptLong(result.loseTai));
                edit.putString("SingleRecord_WinPoint", AppUtil.encryptLong(result.winPoint));
                edit.putString("SingleRecord_LosePoint", AppUtil.encryptLong(result.losePoint));
                edit.putString("SingleRecord_Time", AppUtil.encryptLong(result.totalTime));
                edit.putString("SingleRecord_Round", AppUtil.encryptLong(result.playRound));
                edit.putString("Single_RolePoint1", AppUtil.encryptLong(result.role1));
                edit.putString("Single_RolePoint2", AppUtil.encryptLong(result.role2));
                edit.putString("Single_RolePoint3", AppUtil.encryptLong(result.role3));
                edit.putString("Single_RolePoint4", AppUtil.encryptLong(result.role4));
                edit.putString("Single_RolePoint5", AppUtil.encryptLong(result.role5));
                edit.putString("Single_RolePoint6", AppUtil.encryptLong(result.role6));
                edit.putString("Single_RolePoint7", AppUtil.encryptLong(result.role7));
                edit.putString("Single_RolePoint8", AppUtil.encryptLong(result.role8));
                edit.putString("Single_RolePoint9", AppUtil.encryptLong(result.role9));
                edit.putString("Single_RolePoint10", AppUtil.encryptLong(result.role10));
                edit.putString("Single_RolePoint11", AppUtil.encryptLong(result.role11));
                // After apply, a mode 1 task is started with a null record; its result returns
                // through onPostExecute into applyRecord like any other upload.
                edit.apply();

                // 存盘之后以模式 1 再执行一次同步任务
                new RecordLoadTask(SinglePlayScene.this, null, 1).execute();

                // 更新界面
                synchronized (getGameLock()) {
                    // Sets the nickname (child key 1) and point (child key 2) texts while holding
                    // getGameLock(); the point comes straight from result.point, not from
                    // preferences.
                    SceneNode node = findChildByKey(8888);
                    if (node != null) {
                        TextSprite fontImage = (TextSprite) node.findChildByKey(1);
                        if (fontImage != null) {
                            fontImage.setText(AppHelper.nickname);
                        }
                        fontImage = (TextSprite) node.findChildByKey(2);
                        if (fontImage != null) {
                            fontImage.setText(String.valueOf(result.point));
                        }
                    }
                }

                // 解除开始按钮的等待
                syncState = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Final step of the sync flow. With no nickname, it holds the start button (syncState 2),
     * builds a name from the current time with pattern %m%d%H%M, and opens dialog 10014. With a
     * nickname, it just frees the start button.
     */
    public final void promptNickname() {
        // 显示昵称输入框
        if (AppHelper.nickname.isEmpty()) {
            // 强制输入用户昵称
            syncState = 2;

            // 根据时间产生一个昵称
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(System.currentTimeMillis());
            // The generated name is stored before the dialog opens, so the 10014 handler shows at
            // least this name on the rank bar.
            AppHelper.nickname = "iTW" + AppUtil.formatDateWith(date, "%m%d%H%M");

            // 显示对话框
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.showNicknameDialog(getActivity(), AppHelper.nickname, 10014);
                }
            });
        } else {
            syncState = 0;
        }
    }

    /**
     * Returns syncState, then decrements it. Starting from 2, taps get 2, 1, then 0, so the third
     * tap starts the game. Starting from 0, the first tap starts, and later taps push the value
     * below 0, which still passes the check.
     */
    public static int takeStartCountdown(SinglePlayScene activity) {
        return activity.syncState--;
    }

    /**
     * Runs on every scene entry. It syncs when more than 600000 ms have passed since
     * SingleRecord_Check, when SingleRecord_Update is true, or when SingleRecord_First is unset
     * (it defaults to true). For example, a check 11 minutes ago gives 660000, which triggers a
     * sync. With no stored check time, the default of now gives about 0, so a first run relies on
     * SingleRecord_First.
     */
    public final void checkRecordSync() {
        try {
            // 检查是否需要加载关联记录
            final SharedPreferences settings = getActivity().getSharedPreferences("Avector.iTWMJ", 0);
            final boolean dataSync;
            // 距上次检查记录的时间
            long keepLoginTime = System.currentTimeMillis() - settings.getLong("SingleRecord_Check", System.currentTimeMillis());
            // 同步记录超时（10分钟）、或明确提示本地记录需要更新、或是第一次执行同步操作时，执行关联更新
            dataSync = keepLoginTime > (10 * 60 * 1000) || settings.getBoolean("SingleRecord_Update", false) || settings.getBoolean("SingleRecord_First", true);
            if (dataSync) {
                // Holding the start button at 2 lets it proceed only after two extra taps, or once
                // applyRecord, saveRecord or promptNickname reset the value.
                syncState = 2;

                // 显示加载提示
                updateLoadingIndicator(true);

                // 与服务器同步记录
                fetchRecord(0);
            } else {
                promptNickname();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds a StatsXmlHandler from the encoded preference values and uploads it with the given
     * mode: 0 from checkRecordSync, 3 when the user declined an overwrite.
     */
    public final void fetchRecord(int mode) {
        try {
            final SharedPreferences settings = getActivity().getSharedPreferences("Avector.iTWMJ", 0);
            StatsXmlHandler loginHandler = new StatsXmlHandler();
            // A saved key wins; AppHelper.deviceFingerprint is used only when none was stored.
            loginHandler.userKey = settings.getString("UserKey", AppHelper.deviceFingerprint);
            loginHandler.nickname = settings.getString("SingleRecord_Nickname", "");
            // The point defaults to 10000, matching the value initContent shows.
            loginHandler.point = AppUtil.decodeLong(settings.getString("SingleRecord_Point", AppUtil.encryptLong(10000)));
            loginHandler.zhimo = AppUtil.decodeLong(settings.getString("SingleRecord_Zhimo", ""));
            loginHandler.hu = AppUtil.decodeLong(settings.getString("SingleRecord_Hu", ""));
            loginHandler.gun = AppUtil.decodeLong(settings.getString("SingleRecord_Gun", ""));
            loginHandler.lose = AppUtil.decodeLong(settings.getString("SingleRecord_Lose", ""));
            loginHandler.playGame = AppUtil.decodeLong(settings.getString("SingleRecord_Game", ""));
            loginHandler.winTai = AppUtil.decodeLong(settings.getString("SingleRecord_WinTai", ""));
            loginHandler.loseTai = AppUtil.decodeLong(settings.getString("SingleRecord_LoseTai", ""));
            loginHandler.winPoint = AppUtil.decodeLong(settings.getString("SingleRecord_WinPoint", ""));
            loginHandler.losePoint = AppUtil.decodeLong(settings.getString("SingleRecord_LosePoint", ""));
            loginHandler.totalTime = AppUtil.decodeLong(settings.getString("SingleRecord_Time", ""));
            loginHandler.playRound = AppUtil.decodeLong(settings.getString("SingleRecord_Round", ""));
            // Each of the eleven role values defaults to 100000 when missing.
            loginHandler.role1 = AppUtil.decodeLong(settings.getString("Single_RolePoint1", AppUtil.encryptLong(100000)));
            loginHandler.role2 = AppUtil.decodeLong(settings.getString("Single_RolePoint2", AppUtil.encryptLong(100000)));
            loginHandler.role3 = AppUtil.decodeLong(settings.getString("Single_RolePoint3", AppUtil.encryptLong(100000)));
            loginHandler.role4 = AppUtil.decodeLong(settings.getString("Single_RolePoint4", AppUtil.encryptLong(100000)));
            loginHandler.role5 = AppUtil.decodeLong(settings.getString("Single_RolePoint5", AppUtil.encryptLong(100000)));
            loginHandler.role6 = AppUtil.decodeLong(settings.getString("Single_RolePoint6", AppUtil.encryptLong(100000)));
            loginHandler.role7 = AppUtil.decodeLong(settings.getString("Single_RolePoint7", AppUtil.encryptLong(100000)));
            loginHandler.role8 = AppUtil.decodeLong(settings.getString("Single_RolePoint8", AppUtil.encryptLong(100000)));
            loginHandler.role9 = AppUtil.decodeLong(settings.getString("Single_RolePoint9", AppUtil.encryptLong(100000)));
            loginHandler.role10 = AppUtil.decodeLong(settings.getString("Single_RolePoint10", AppUtil.encryptLong(100000)));
            loginHandler.role11 = AppUtil.decodeLong(settings.getString("Single_RolePoint11", AppUtil.encryptLong(100000)));
            // Role values below 1, such as 0 or a negative decode result, are raised to 100000 in
            // the upload only; preferences keep the stored value.
            if (loginHandler.role1 < 1) {
                loginHandler.role1 = 100000;
            }
            if (loginHandler.role2 < 1) {
                loginHandler.role2 = 100000;
            }
            if (loginHandler.role3 < 1) {
                loginHandler.role3 = 100000;
            }
            if (loginHandler.role4 < 1) {
                loginHandler.role4 = 100000;
            }
            if (loginHandler.role5 < 1) {
                loginHandler.role5 = 100000;
            }
            if (loginHandler.role6 < 1) {
                loginHandler.role6 = 100000;
            }
            if (loginHandler.role7 < 1) {
                loginHandler.role7 = 100000;
            }
            if (loginHandler.role8 < 1) {
                loginHandler.role8 = 100000;
            }
            if (loginHandler.role9 < 1) {
                loginHandler.role9 = 100000;
            }
            if (loginHandler.role10 < 1) {
                loginHandler.role10 = 100000;
            }
            if (loginHandler.role11 < 1) {
                loginHandler.role11 = 100000;
            }
            // 游戏时间为 0 时写入 1
            if (loginHandler.totalTime == 0) {
                // Only preferences get 1 here. loginHandler.totalTime stays 0 for this upload, and
                // the next fetch reads 1.
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("SingleRecord_Time", AppUtil.encryptLong(1));
                edit.apply();
            }
            // 执行
            new RecordLoadTask(SinglePlayScene.this, loginHandler, mode).execute();
        } catch (Exception ex) {
            // Any exception while reading or decoding is printed and no task starts, so syncState
            // and the loading indicator keep whatever the caller set.
            ex.printStackTrace();
        }
    }
}
