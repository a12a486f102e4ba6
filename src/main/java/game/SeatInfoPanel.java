/*
 * Holds one seat's player details and turns them into sprites in a BaseScene. Setters only store
 * values in fields. drawFrame finds or creates the seat's frame sprite by key seatIndex*100+100
 * and rebuilds its children: seat 0 gets its own top layout, and the other seats get either an
 * ad-panel layout or the layout built by draw(container). setSignal, setActive and shiftVertical
 * look up that same frame by key and change it in place. Signal icons always carry key 20 so they
 * can be removed by tag. Because seatIndex indexes the four-element point arrays, setSeat with 0
 * to 3 must come before drawFrame.
 */
package game;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.ralvenex.itw.itwmj16.R;

import animation.DelayAction;
import animation.MoveToAction;
import animation.RepeatAction;
import animation.ScaleAction;
import animation.SequenceAction;
import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.gfx.Rect2;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;
import easing.BounceMove;

import java.util.ArrayList;
import java.util.Locale;

public class SeatInfoPanel {
		
		/**
		 * Positions and rects below are local to the sprite that draw or drawFrame fills, not
		 * scene coordinates.
		 */
		public final Point signalPos = new Point(216, 95);
		public final Point levelPos = new Point(37, 48);
		public final Point sexPos = new Point(105, 18);
		public final Point masterPos = new Point( 138, 20);
		public final Point zhuangPos = new Point(168, 20);
		public final Point ipPos = new Point(232, 18);
		/**
		 * Used as the text size for every TextSprite; auto-fit lets text shrink down to 12 when it
		 * is too wide for its rect.
		 */
		public final int lineHeight = 22;
		/**
		 * nameBounds and scoreBounds are used by draw for seats 1 to 3, where text is centred in
		 * the rect. Android Rect takes left, top, right, bottom, so nameBounds is 167 wide.
		 */
		public final Rect nameBounds = new Rect(60, 72, 227, 98);
		public final Rect scoreBounds = new Rect(60, 47, 227, 69);
		public final Point homePos = new Point(26, 18);
		/**
		 * Used only by the seat 0 layout: the name is left-aligned at nameRect's left edge and the
		 * score right-aligned at scoreRect's right edge.
		 */
		public final Rect nameRect = new Rect(100, 4, 230, 24);
		public final Rect scoreRect = new Rect(230, 4, 324, 24);
		/**
		 * Indexed by seatIndex. Seat 0's frame hangs down from (220, 0) with a top-centre anchor;
		 * the other frames stand on their point with a bottom-centre anchor, and setActive slides
		 * them between this point and a point lowered by the frame height.
		 */
		public final Point[] seatPoints = { 
				new Point(220, 0), 
				new Point(840, 640), 
				new Point(600, 640),
				new Point(117, 640)};
		/**
		 * Used instead of seatPoints for seats 1 to 3 when offlineMode and usingSmartBanner are
		 * both set.
		 */
		public final Point[] adSeatPoints = { 
				new Point(220, 0), 
				new Point(840, 555), 
				new Point(590, 555),
				new Point(120, 555)};
		public BaseScene scene;
		/**
		 * Both atlases get R.drawable.empty as their fallback resource in the constructor. Level,
		 * sex, signal, zhuang frame and digit images come from userinfoAtlas; home, side, master
		 * and zhuang badge images come from miscAtlas.
		 */
		public IndexedBitmapLoader miscAtlas, userinfoAtlas;
		
		/**
		 * When set, draw and the non-zero-seat path of setSignal omit the signal icon, and
		 * showComputer does nothing. The seat 0 layout does not read it.
		 */
		public boolean signalHidden = false;
		/**
		 * Last value accepted by setActive; a call with the same value returns before touching any
		 * sprite. reset leaves it unchanged.
		 */
		public boolean activeState = false;

		public String userName = "";
		public String scoreText = "";
		/**
		 * 0 shows no badge, 1 shows the badge alone, and 2 or more adds a frame with digit
		 * zhuangLevel-1, capped at 9.
		 */
		public byte zhuangLevel = 0;
		/**
		 * Only 0 and 1 draw an icon; reset sets 2, which draws none.
		 */
		public byte sex = 0;
		public byte level = 0;
		/**
		 * sideIndex and homeIndex draw only in 0 to 3; reset sets -1. The side icon is drawn only
		 * when homeIndex is valid.
		 */
		public byte sideIndex = 0;
		public byte homeIndex = 0;
		/**
		 * Icons exist for 0 to 5; 6 or more shows no signal icon.
		 */
		public byte signal = 0;
		public boolean ipNear = false;
		public boolean master = false;
		/**
		 * Chooses the layout (0 versus 1 to 3), the seatPoints entry and the frame key; seat 2,
		 * for example, uses key 300.
		 */
		public byte seatIndex = 0;
		
		/**
		 * Opens the two atlases, picking misc0, misc1 or misc2 by network type, then applies reset
		 * so the panel starts with nothing to show.
		 */
		public SeatInfoPanel(BaseScene scene) {
			super();
			this.scene = scene;
			
			userinfoAtlas = new IndexedBitmapLoader();
			userinfoAtlas.setFallbackResourceId(R.drawable.empty);
			userinfoAtlas.open2("userinfo.pkg");
			miscAtlas = new IndexedBitmapLoader();
			miscAtlas.setFallbackResourceId(R.drawable.empty);
			int nt = AppUtil.networkType;
			// Any network type outside 0 to 2 falls back to 0; for example, -1 or 5 opens
			// misc0.pkg.
			if(nt<0 || nt>2){
				nt = 0;
			}
			miscAtlas.open2("misc"+nt+".pkg");
			
			reset();
		}		
				
		/**
		 * Clears the container and rebuilds every child from the current fields, so calling it
		 * twice does not duplicate icons. Each sprite loads a fresh bitmap and is marked as owning
		 * it.
		 */
		public final void draw(TexturedSprite container){
			container.removeAllChildren();
			//name
			Rect2 rect = new Rect2(nameBounds);
			TextSprite ts = new TextSprite(userName, rect.width());
			ts.setTextSize(lineHeight);
			ts.setTextColor(Color.rgb(0, 0, 0));
			ts.setAnchor(0.5f, 0.5f);
			ts.setPosition(rect.centerX(), rect.centerY());
			ts.setAutoFitLimits(true, 12);
			container.addChild(ts);
			
			//score
			rect = new Rect2(scoreBounds);
			// scoreText is stored encoded; AppUtil.decodeLong turns it into a number, which is
			// printed as plain decimal with no grouping, fixed to US locale.
			ts = new TextSprite(String.format(Locale.US, "%d",AppUtil.decodeLong(scoreText)), rect.width());
			ts.setTextSize(lineHeight);
			ts.setTextColor(Color.rgb(0, 0, 0));
			ts.setAnchor(0.5f, 0.5f);
			ts.setPosition(rect.centerX(), rect.centerY());
			ts.setAutoFitLimits(true, 12);
			container.addChild(ts);
			
			//level
			if(level<21){
				TexturedSprite levelSpr = new TexturedSprite(userinfoAtlas.loadBitmap(String.format(Locale.US, "level%d.png", level)));
				levelSpr.setPosition(levelPos);
				levelSpr.setAnchor(0.5f, 0.5f);
				levelSpr.setOwnsBitmap(true);
				container.addChild(levelSpr);
			}
			//home and side
			TexturedSprite sideSpr = null;
			// Builds a left-to-right chain: the home icon at homePos, the side icon as its child
			// placed at the home bitmap's width, then the side-home icon at the side bitmap's
			// width. Since sideSpr stays null without a valid homeIndex, homeIndex -1 with
			// sideIndex 2 draws nothing.
			if(homeIndex>=0&&homeIndex<4){
				TexturedSprite homeSpr = new TexturedSprite(miscAtlas.loadBitmap(String.format(Locale.US, "userinfo_home%d.png", homeIndex)));
				homeSpr.setPosition(homePos);
				homeSpr.setAnchor(0.5f, 0.5f);
				homeSpr.setOwnsBitmap(true);
				container.addChild(homeSpr);
				sideSpr = new TexturedSprite(miscAtlas.loadBitmap("userinfo_side.png"));
				sideSpr.setPosition(homeSpr.getBitmap().getWidth(), 0);
				sideSpr.setAnchor(0, 0);
				sideSpr.setOwnsBitmap(true);
				homeSpr.addChild(sideSpr);
			}
			if(sideSpr!=null){
				if(sideIndex>=0&&sideIndex<4){
					TexturedSprite sHomeSpr = new TexturedSprite(miscAtlas.loadBitmap(String.format(Locale.US, "userinfo_home%d.png", sideIndex)));
					sHomeSpr.setPosition(sideSpr.getBitmap().getWidth(), 0);
					sHomeSpr.setAnchor(0, 0);
					sHomeSpr.setOwnsBitmap(true);
					sideSpr.addChild(sHomeSpr);
				}
			}
			
			//master
			if(master){
				TexturedSprite spr = new TexturedSprite(miscAtlas.loadBitmap("userinfo_master.png"));
				spr.setPosition(masterPos);
				spr.setAnchor(0.5f, 0.5f);
				spr.setOwnsBitmap(true);
				container.addChild(spr);
			}
			//zhuang
			if(zhuangLevel>0){
				TexturedSprite spr = new TexturedSprite(miscAtlas.loadBitmap("userinfo_zhuang.png"));
				spr.setPosition(zhuangPos);
				spr.setAnchor(0.5f, 0.5f);
				spr.setOwnsBitmap(true);
				container.addChild(spr);
				//level
				if(zhuangLevel>1){
					TexturedSprite spr2 = new TexturedSprite(userinfoAtlas.loadBitmap("userinfo_zhuangframe.png"));
					spr2.setPosition(spr.getBitmap().getWidth(), 0);
					spr2.setAnchor(0f, 0f);
					spr2.setOwnsBitmap(true);
					spr.addChild(spr2);
					int idx = zhuangLevel-1;
					if(idx>9){
						idx = 9;
					}
					TexturedSprite spr3 = new TexturedSprite(userinfoAtlas.loadBitmap(String.format(Locale.US, "userinfo_num%d.png", idx)));
					spr3.setPosition(spr2.getBitmap().getWidth()/2f, spr2.getBitmap().getHeight()/2f);
					spr3.setAnchor(0.5f, 0.5f);
					spr3.setOwnsBitmap(true);
					spr2.addChild(spr3);
				}
			}
			//sex
			if(sex==0||sex==1){
				TexturedSprite spr = new TexturedSprite(userinfoAtlas.loadBitmap(String.format(Locale.US, "userinfo_sex%d.png", sex)));
				spr.setPosition(sexPos);
				spr.setAnchor(0.5f, 0.5f);
				spr.setOwnsBitmap(true);
				container.addChild(spr);
			}
			//signal
			if(signal<6&&!signalHidden&&!AppHelper.offlineMode){
				TexturedSprite spr = new TexturedSprite(userinfoAtlas.loadBitmap(String.format(Locale.US, "userinfo_signal%d.png", signal)));
				spr.setPosition(signalPos);
				spr.setAnchor(0.5f,0);
				spr.setKey(20);
				spr.setOwnsBitmap(true);
				container.addChild(spr);
			}
			//ip
			if(ipNear){
				TexturedSprite spr = new TexturedSprite(userinfoAtlas.loadBitmap("userinfo_ipnear.png"));
				spr.setPosition(ipPos);
				spr.setAnchor(0.5f, 0.5f);
				spr.setOwnsBitmap(true);
				container.addChild(spr);
				ArrayList array = new ArrayList();
				array.add(new ScaleAction(1.5f, 1.5f, 100));
				array.add(new ScaleAction(1f, 1f, 100));
				array.add(new DelayAction(1500));
				spr.addComponent(new RepeatAction(new SequenceAction(array), -1));
			}
			
		}
		public String getName() {
			return userName;
		}
		public byte getHomeIndex() {
			return homeIndex;
		}
		public byte getSignal() {
			return signal;
		}
		public byte getSideIndex() {
			return sideIndex;
		}
		public byte getZhuangLevel() {
			return zhuangLevel;
		}
		/**
		 * Restores the nothing-shown defaults: sex 2 and home or side -1 are outside the drawn
		 * ranges. seatIndex 4 is outside seatPoints, so a real seat must be set before drawFrame.
		 */
		public final void reset(){
			//reset
			signalHidden = false;
			scoreText = "";
			userName = "";
			zhuangLevel = 0;
			sex =2;
			level = 0;
			sideIndex = -1;
			homeIndex = -1;
			signal = 0;
			ipNear = false;
			master = false;
			seatIndex = 4;
		}
		public boolean isMaster() {
			return master;
		}
		/**
		 * Values of 21 or more become 20; for example, 35 is stored as 20 and 7 stays 7.
		 */
		public void setLevel(byte level) {
			if(level>=21){
				this.level = 20;
			}else{
				this.level = level;
			}
		}
		public void setHomeAndZhuang(byte homeIndex, byte zhuangLevel) {
			this.homeIndex = homeIndex;
			this.zhuangLevel = zhuangLevel;
		}
		public void setSideHomeZhuang(byte sideIndex, byte homeIndex, byte zhuangLevel) {
			this.sideIndex = sideIndex;
			this.homeIndex = homeIndex;
			this.zhuangLevel = zhuangLevel;
		}
		public void setSideIndex(byte sideIndex) {
			this.sideIndex = sideIndex;
		}
		public void setMaster(boolean master) {
			this.master = master;
		}
		public void setIpNear(boolean ipNear){
			this.ipNear = ipNear;
		}
		public void setSignalAndIpNear(byte signal, boolean ipNear) {
			this.signal = signal;
			this.ipNear = ipNear;
		}
		/**
		 * An empty name is stored as "-", but a null name stays null because "".equals(null) is
		 * false. Level gets the same cap as setLevel, while sex is stored unchecked and only 0 or
		 * 1 shows an icon. Nothing is redrawn until drawFrame runs.
		 */
		public void setUser(String name, String score, byte level, byte sex){
			userName = name;
			if("".equals(name)){
				userName = "-";
			}
			scoreText = score;
			if(level >= 21){
				this.level = 20;
			}else{
				this.level = level;
			}
			this.sex = sex;
		}
		public void setScoreText(String scoreText) {
			this.scoreText = scoreText;
		}
		public void setSeat(byte seat) {
			seatIndex = seat;
		}		
		/**
		 * Touches the live sprites only when the value changes. Under AppHelper.offlineMode the
		 * field itself is not updated either. If the seat frame does not exist yet, only the field
		 * changes and the next draw uses it.
		 */
		public void setSignal(byte signal){
			if(!AppHelper.offlineMode){
				if(this.signal!=signal){
					this.signal = signal;
					// Seat 0 keeps its signal icon as a scene-level child with key 20, so it is
					// removed from the scene itself and re-added at layer 252. signalHidden is not
					// consulted on this path.
					if(seatIndex == 0){
						scene.removeByTag(20);
						if(this.signal<6) {
							TexturedSprite spr = new TexturedSprite(userinfoAtlas.loadBitmap(String.format(Locale.US, "userinfo_signal%d.png", this.signal)));
							spr.setPosition(0, 0);
							spr.setAnchor(0,0);
							spr.setKey(20);
							spr.setOwnsBitmap(true);
							scene.addChild(spr,252);
						} 
					}else{
						// The other seats keep the icon inside their frame, found by key; for seat
						// 3 that is 400. If there is no frame yet, only the field changes.
						TexturedSprite spr = (TexturedSprite) scene.findChildByKey(this.seatIndex*100+100);
						if(spr!=null){
							spr.removeByTag(20);
							if(this.signal<6&&!signalHidden) {
								TexturedSprite spr2 = new TexturedSprite(userinfoAtlas.loadBitmap(String.format(Locale.US, "userinfo_signal%d.png", this.signal)));
								spr2.setPosition(signalPos);
								spr2.setAnchor(0.5f,0);
								spr2.setKey(20);
								spr2.setOwnsBitmap(true);
								spr.addChild(spr2, 0);
							} 
						}
					}
				}	
			}			
		}
		
		
		public void setHidden(boolean hidden) {
			this.signalHidden = hidden;
		}
		
		/**
		 * Animates a frame in or out when the active state changes. activeState is updated even
		 * when no frame exists yet, so a later call with the same value is ignored. flag chooses a
		 * 2000 bounce movement (BounceMove with 4) over an instant jump.
		 */
		public void setActive(boolean active,boolean flag){
			if(activeState!=active){
				activeState = active;				
			}else{
				return;
			}
			// Any frame found is made visible and its running components cleared, so an earlier
			// slide is stopped before a new one starts. Seat 0 and the offline ad panel are left
			// at their positions.
			TexturedSprite spr = (TexturedSprite) scene.findChildByKey(seatIndex*100+100);
			if(spr!=null){
				spr.setVisible(true);
				spr.clearComponents();
				if(seatIndex==0){
					return;
				}
				if(AppHelper.offlineMode && AppHelper.usingSmartBanner){
					return;
				}
				if(flag){
					MoveToAction act = null;
					// With a bottom-centre anchor, adding the bitmap height puts the frame just
					// below its point. For example, seat 1 with a 100-high frame starts at (840,
					// 740) and rises to (840, 640), and going inactive it drops to (840, 745).
					if(active){
						spr.setPosition(seatPoints[seatIndex].x, seatPoints[seatIndex].y+spr.getBitmap().getHeight());
						act = new MoveToAction(seatPoints[seatIndex], 2000);
					}else{
						spr.setPosition(seatPoints[seatIndex]);
						act = new MoveToAction(seatPoints[seatIndex].x, 5+seatPoints[seatIndex].y+spr.getBitmap().getHeight(), 2000);
					}
					spr.addComponent(new BounceMove(act, 4));
				}else{
					if(active){
						spr.setPosition(seatPoints[seatIndex]);	
					}else{
						spr.setPosition(seatPoints[seatIndex].x, 5+seatPoints[seatIndex].y+spr.getBitmap().getHeight());
					}
				}					
			}					
		}
		
		/**
		 * Changes fields only, and only when signalHidden is false: the name becomes the computer
		 * label, the score is cleared and the level becomes 0. The change shows on the next
		 * drawFrame.
		 */
		public void showComputer () {
			if(!signalHidden){
				scoreText = "";
				userName = AppUtil.resources.getString(R.string.txt_computer);
				level = 0;
			}
		}
		
		/**
		 * Slides the frame over 1000 to y = 635 - offset while keeping its x; for example, offset
		 * 80 gives y 555. Seat 0 and seats without a frame are left unchanged.
		 */
		public void shiftVertical(int offset) {
			if(seatIndex==0){
				return;
			}
			TexturedSprite spr = (TexturedSprite) scene.findChildByKey(seatIndex*100+100);
			if(spr!=null){
				PointF pt = spr.getPosition();
				spr.addComponent(new MoveToAction(pt.x, 635-offset, 1000));
			}
		}
		
		/**
		 * Finds the seat's frame by key or creates it at scene layer 252, then fills it according
		 * to the seat and the offline or banner mode.
		 */
		public void drawFrame(){
			if(seatIndex==0){
				TexturedSprite spr = (TexturedSprite) scene.findChildByKey(100);
				if(spr==null){
					spr= new TexturedSprite(userinfoAtlas.loadBitmap("userinfo_frameother.png"));
					spr.setAnchor(0.5f, 0.5f);
					spr.setKey(100);
					spr.setOwnsBitmap(true);
					scene.addChild(spr, 252);
				}else{
					spr.removeAllChildren();
					scene.removeByTag(20);
				}
				// The anchor set at creation is replaced with top-centre, so the frame hangs down
				// from (220, 0) on every call.
				spr.setAnchor(0.5f, 0);
				spr.setPosition(seatPoints[seatIndex]);
				
				//name
				Rect2 rect = new Rect2(nameRect);
				TextSprite ts = new TextSprite(userName, rect.width());
				ts.setTextColor(Color.rgb(0x26, 0x26, 0x26));
				ts.setPosition(rect.x, rect.centerY());
				ts.setAnchor(0f, 0.5f);
				ts.setTextSize(lineHeight);
				ts.setAutoFitLimits(true, 12);
				spr.addChild(ts);
				
				//score
				rect = new Rect2(scoreRect);
				ts = new TextSprite(String.format(Locale.US, "%d",AppUtil.decodeLong(scoreText)), rect.width());
				ts.setTextColor(Color.rgb(0, 0, 0));
				ts.setPosition(rect.right(), rect.centerY());
				ts.setAnchor(1, 0.5f);
				ts.setTextSize(lineHeight);
				ts.setAutoFitLimits(true, 12);
				spr.addChild(ts);

				//home and side
				TexturedSprite sideSpr = null;
				if(homeIndex>=0&&homeIndex<4){
					TexturedSprite homeSpr = new TexturedSprite(miscAtlas.loadBitmap(String.format(Locale.US, "userinfo_home%d.png", homeIndex)));
					homeSpr.setPosition(homePos);
					homeSpr.setAnchor(0.5f, 0.5f);
					homeSpr.setOwnsBitmap(true);
					spr.addChild(homeSpr);
					sideSpr = new TexturedSprite(miscAtlas.loadBitmap("userinfo_side.png"));
					sideSpr.setPosition(homeSpr.getBitmap().getWidth(), 0);
					sideSpr.setAnchor(0, 0);
					sideSpr.setOwnsBitmap(true);
					homeSpr.addChild(sideSpr);
				}
				if(sideSpr!=null){
					if(sideIndex>=0&&sideIndex<4){
						TexturedSprite sHomeSpr = new TexturedSprite(miscAtlas.loadBitmap(String.format(Locale.US, "userinfo_home%d.png", sideIndex)));
						sHomeSpr.setPosition(sideSpr.getBitmap().getWidth(), 0);
						sHomeSpr.setAnchor(0, 0);
						sHomeSpr.setOwnsBitmap(true);
						sideSpr.addChild(sHomeSpr);
					}
				}
				
				//master
				if(master){
					TexturedSprite mspr = new TexturedSprite(miscAtlas.loadBitmap("userinfo_master.png"));
					mspr.setPosition(spr.getBitmap().getWidth(), 0);
					mspr.setAnchor(0f, 0f);
					mspr.setOwnsBitmap(true);
					spr.addChild(mspr);
					spr = mspr;
				}
				//zhuang
				if(zhuangLevel>0){
					TexturedSprite mspr = new TexturedSprite(miscAtlas.loadBitmap("userinfo_zhuang.png"));
					mspr.setAnchor(0, 0);
					mspr.setPosition(spr.getBitmap().getWidth(), 0);
					mspr.setOwnsBitmap(true);
					spr.addChild(mspr);
					//level
					if(zhuangLevel>1){
						TexturedSprite spr2 = new TexturedSprite(userinfoAtlas.loadBitmap("userinfo_zhuangframe.png"));
						spr2.setAnchor(0, 0);
						spr2.setPosition(mspr.getBitmap().getWidth(), 0);
						spr2.setOwnsBitmap(true);
						mspr.addChild(spr2);
						int idx = zhuangLevel-1;
						if(idx>9){
							idx = 9;
						}
						TexturedSprite spr3 = new TexturedSprite(userinfoAtlas.loadBitmap(String.format(Locale.US, "userinfo_num%d.png", idx)));
						spr3.setPosition(spr2.getBitmap().getWidth()/2f, spr2.getBitmap().getHeight()/2f);
						spr3.setOwnsBitmap(true);
						spr3.setAnchor(0.5f, 0.5f);
						spr2.addChild(spr3);
					}
				}
				//signal
				if(signal<6&&!AppHelper.offlineMode){
					TexturedSprite spr2 = new TexturedSprite(userinfoAtlas.loadBitmap(String.format(Locale.US, "userinfo_signal%d.png", signal)));
					spr2.setPosition(0,0);
					spr2.setAnchor(0,0);
					spr2.setKey(20);
					spr2.setOwnsBitmap(true);
					scene.addChild(spr2,0);
				}
			}else{
				// The ad-panel layout comes from an asset bitmap at adSeatPoints and is visible at
				// once. It shows only name, score, home and side, and zhuang; level, sex, master,
				// signal and ip icons are not drawn here.
				if(AppHelper.offlineMode && AppHelper.usingSmartBanner){
					TexturedSprite spr = (TexturedSprite) scene.findChildByKey(seatIndex*100+100);
					if(spr==null){
						spr= new TexturedSprite(AppUtil.loadAssetBitmap("adspanel.png"));
						spr.setPosition(adSeatPoints[seatIndex]);
						spr.setVisible(true);
						spr.setAnchor(0.5f, 1f);
						spr.setKey(seatIndex*100+100);
						spr.setOwnsBitmap(true);
						scene.addChild(spr, 252);
					}
					// Runs for both new and reused panels, so each call rebuilds the children from
					// scratch.
					spr.removeAllChildren();
					//name
					Rect2 rect = new Rect2(11f, 11f, 115f, 22f);
					TextSprite ts = new TextSprite(userName, rect.width());
					ts.setTextSize(lineHeight);
					ts.setTextColor(Color.rgb(255, 255, 255));
					ts.setAnchor(0.5f, 0.5f);
					ts.setPosition(rect.centerX(), rect.centerY());
					ts.setAutoFitLimits(true, 12);
					spr.addChild(ts);
					
					//score
					rect = new Rect2(130f, 11f, 100f, 22f);
					ts = new TextSprite(String.format(Locale.US, "%d",AppUtil.decodeLong(scoreText)), rect.width());
					ts.setTextSize(lineHeight);
					ts.setTextColor(Color.rgb(0, 0, 0));
					ts.setAnchor(0.5f, 0.5f);
					ts.setPosition(rect.centerX(), rect.centerY());
					ts.setAutoFitLimits(true, 12);
					spr.addChild(ts);
					
					//home and side
					TexturedSprite sideSpr = null;
					if(homeIndex>=0&&homeIndex<4){
						TexturedSprite homeSpr = new TexturedSprite(miscAtlas.loadBitmap(String.format(Locale.US, "userinfo_home%d.png", homeIndex)));
						homeSpr.setPosition(150, -10);
						homeSpr.setAnchor(0.5f, 0.5f);
						homeSpr.setOwnsBitmap(true);
						spr.addChild(homeSpr);
						sideSpr = new TexturedSprite(miscAtlas.loadBitmap("userinfo_side.png"));
						sideSpr.setPosition(homeSpr.getBitmap().getWidth(), 0);
						sideSpr.setAnchor(0, 0);
						sideSpr.setOwnsBitmap(true);
						homeSpr.addChild(sideSpr);
					}
					if(sideSpr!=null){
						if(sideIndex>=0&&sideIndex<4){
							TexturedSprite sHomeSpr = new TexturedSprite(miscAtlas.loadBitmap(String.format(Locale.US, "userinfo_home%d.png", sideIndex)));
							sHomeSpr.setPosition(sideSpr.getBitmap().getWidth(), 0);
							sHomeSpr.setAnchor(0, 0);
							sHomeSpr.setOwnsBitmap(true);
							sideSpr.addChild(sHomeSpr);
						}
					}
					
					//zhuang
					if(zhuangLevel>0){
						TexturedSprite mspr = new TexturedSprite(miscAtlas.loadBitmap("userinfo_zhuang.png"));
						mspr.setPosition(30, -10);
						mspr.setAnchor(0.5f, 0.5f);
						mspr.setOwnsBitmap(true);
						spr.addChild(mspr);
						//level
						if(zhuangLevel>1){
							TexturedSprite spr2 = new TexturedSprite(userinfoAtlas.loadBitmap("userinfo_zhuangframe.png"));
							spr2.setPosition(mspr.getBitmap().getWidth(), 0);
							spr2.setAnchor(0f, 0f);
							spr2.setOwnsBitmap(true);
							mspr.addChild(spr2);
							int idx = zhuangLevel-1;
							if(idx>9){
								idx = 9;
							}
							TexturedSprite spr3 = new TexturedSprite(userinfoAtlas.loadBitmap(String.format(Locale.US, "userinfo_num%d.png", idx)));
							spr3.setPosition(spr2.getBitmap().getWidth()/2f, spr2.getBitmap().getHeight()/2f);
							spr3.setAnchor(0.5f, 0.5f);
							spr3.setOwnsBitmap(true);
							spr2.addChild(spr3);
						}
					}
				}else{
					TexturedSprite spr = (TexturedSprite) scene.findChildByKey(seatIndex*100+100);
					if(spr==null){
						spr= new TexturedSprite(userinfoAtlas.loadBitmap("userinfo_frameself.png"));
						spr.setPosition(seatPoints[seatIndex]);
						// A newly created frame starts hidden and stays hidden until setActive
						// makes it visible; a reused frame keeps its current visibility and
						// position.
						spr.setVisible(false);
						spr.setAnchor(0.5f, 1f);	
						spr.setKey(seatIndex*100+100);
						spr.setOwnsBitmap(true);
						scene.addChild(spr, 252);
					}
					// draw clears and refills this frame using nameBounds, scoreBounds and the
					// other local offsets.
					draw(spr);
				}
			}		
		}
	}
