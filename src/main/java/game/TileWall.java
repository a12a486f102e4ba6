/*
 * Keeps a wall of up to 80 tiles laid in five layers of sixteen. Each tile's code is stored in
 * slotTiles in placement order, and its sprite is added under one container sprite. addTile
 * appends at maxCnt, reopens the image packs when a new layer starts and optionally fades the
 * sprite in. removeLast takes back only the most recently added sprite and returns its code, and
 * clear empties everything and reopens the first layer's packs. countTiles decrements a caller's
 * per-code counters for the tiles on the wall.
 */
package game;

import android.graphics.Point;

import com.ralvenex.itw.itwmj16.R;

import app.core.IndexedBitmapLoader;
import app.gfx.GameHost;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.lobby.BaseScene;
import app.lobby.IndexFlag;

import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.ParallelAction;
import animation.ScaleAction;
import animation.SequenceAction;

import java.util.ArrayList;
import java.util.Locale;

public class TileWall {
    //牆面基準位元
    public final Point[][] wallPositions={
            //0  第1層    #序列
            {
                  new Point(292,340),  //0
                  new Point(316,340),  //1
                  new Point(341,340),  //2
                  new Point(367,340),  //3
                  new Point(393,340),  //4
                  new Point(418,340),  //5
                  new Point(445,340),  //6
                  new Point(471,340),  //7
                  new Point(498,340),  //8
                  new Point(522,340),  //9
                  new Point(548,340),  //10
                  new Point(572,340),  //11
                  new Point(597,340),  //12
                  new Point(623,340),  //13
                  new Point(647,340),  //14
                  new Point(673,340),  //15
            },
            //1  第2層
            {
                  new Point(285,317),  //0
                  new Point(312,317),  //1
                  new Point(337,317),  //2
                  new Point(363,317),  //3
                  new Point(390,317),  //4
                  new Point(417,317),  //5
                  new Point(444,317),  //6
                  new Point(470,317),  //7
                  new Point(498,317),  //8
                  new Point(523,317),  //9
                  new Point(549,317),  //10
                  new Point(574,317),  //11
                  new Point(601,317),  //12
                  new Point(627,317),  //13
                  new Point(653,317),  //14
                  new Point(679,317),  //15
            },
            //2  第3層
            {
                  new Point(278,294),  //0
                  new Point(305,294),  //1
                  new Point(332,294),  //2
                  new Point(359,294),  //3
                  new Point(387,294),  //4
                  new Point(414,294),  //5
                  new Point(442,294),  //6
                  new Point(470,294),  //7
                  new Point(498,294),  //8
                  new Point(525,294),  //9
                  new Point(551,294),  //10
                  new Point(577,294),  //11
                  new Point(604,294),  //12
                  new Point(631,294),  //13
                  new Point(658,294),  //14
                  new Point(685,294),  //15
            },
            //3  第4層
            {
                  new Point(271,269),  //0
                  new Point(299,269),  //1
                  new Point(327,269),  //2
                  new Point(355,269),  //3
                  new Point(383,269),  //4
                  new Point(412,269),  //5
                  new Point(441,269),  //6
                  new Point(469,269),  //7
                  new Point(498,269),  //8
                  new Point(525,269),  //9
                  new Point(553,269),  //10
                  new Point(581,269),  //11
                  new Point(608,269),  //12
                  new Point(636,269),  //13
                  new Point(664,269),  //14
                  new Point(691,269),  //15
            },
            //4  第5層
            {
                  new Point(263,245),  //0
                  new Point(291,245),  //1
                  new Point(321,245),  //2
                  new Point(350,245),  //3
                  new Point(380,245),  //4
                  new Point(409,245),  //5
                  new Point(438,245),  //6
                  new Point(468,245),  //7
                  new Point(498,245),  //8
                  new Point(526,245),  //9
                  new Point(554,245),  //10
                  new Point(583,245),  //11
                  new Point(612,245),  //12
                  new Point(641,245),  //13
                  new Point(669,245),  //14
                  new Point(697,245),  //15
            },
    };
    //----已排好之牌的索引號(5層*16)
    public int[] slotTiles=new int[5*16];
    /**
     * container (key 5000, scene z 20) is the parent of every tile sprite; lastSprite is the one
     * sprite that removeLast can still fade out.
     */
    public TexturedSprite container,lastSprite=null;

    /**
     * Pack A serves codes below 31 and pack B serves the rest; both are reopened for the current
     * layer.
     */
    public IndexedBitmapLoader oceanPackA,oceanPackB;
    /**
     * layer is the layer whose packs are open; seq feeds the sprite keys.
     */
    public int layer,seq;
    //---已排好之牌數量
    public int maxCnt,lastKey;
    /**
     * Lock from GameHost, held by clear while it removes the container's children.
     */
    public final Object mLock=GameHost.getLock();

    /**
     * Depth for slot cnt is 20 plus 8 per layer plus a bump that peaks mid-row: idx for the first
     * eight columns and 15-idx for the rest. cnt 37 is layer 2, column 5, depth 41; cnt 45 is
     * column 13, depth 38. The bump stays under 8, so each layer's range (20–27, 28–35, and so on)
     * lies above the one below.
     */
    public final int depth_string_new(int cnt){
        //cnt=(layer*16)+seq
        int lay=cnt/16;
        int idx=cnt%16;
        int z_order=20+(8*lay);
        if(idx<8)z_order+=idx;
        else z_order+=(15-idx);

        return z_order;
    }

    //-----TileWall
    public TileWall(BaseScene thisScene){
        // Starts on layer 1's packs, with R.drawable.empty as the fallback image.
        oceanPackA=new IndexedBitmapLoader();
        oceanPackA.setFallbackResourceId(R.drawable.empty);
        oceanPackA.open2("ocean1a.pkg");
        oceanPackB=new IndexedBitmapLoader();
        oceanPackB.setFallbackResourceId(R.drawable.empty);
        oceanPackB.open2("ocean1b.pkg");
        layer=0;
        seq=1;
        maxCnt=0;
        lastKey=0;
        for(int i=0;i<80;i++)this.slotTiles[i]=0;

        container=new TexturedSprite();
        container.setKey(5000L);
        container.setAnchor(0.5f,0.5f);
        container.setOwnsBitmap(true);

        thisScene.addChild(container,20);
    }

    //------釋放nIdx的計數
    public void countTiles(IndexFlag[] index_counts){
        // For each placed nonzero code, the scan runs through index_counts until it reaches an
        // entry with code 0 and decrements the first entry with a matching code. The array must
        // contain that zero entry, or the scan runs past its end.
        for(int i=0;i<maxCnt;i++) {
            if(slotTiles[i]!=0){
                int idx=0;
                while(true){
                    IndexFlag si=index_counts[idx];
                    if(si.code==0)break;
                    else if(si.code==slotTiles[i]) {
                        si.flag=(byte)(si.flag-1);
                        break;
                    }
                    else idx++;
                }
            }
        }
    }

    /**
     * Returns 5000 plus seq and advances seq; addTile advances seq once more, so the first tile
     * after clear gets key 5001 and the next gets 5003.
     */
    public final int new_container_key(){
        int current=seq;
        seq++;
        return 5000+current;
    }

    // 從牆上取牌
    public synchronized int removeLast(){
        int index,tileType;

        // lastKey is nonzero only after addTile has placed a sprite and before removeLast or clear
        // runs, so one tile at most can be taken back per addition; otherwise the method returns
        // -1.
        if(maxCnt<0 || lastKey==0)return -1;
        else{
            //取 slots index
            index=maxCnt-1;
            //取index slots的牌型態
            tileType=slotTiles[index];
            //---歸零
            slotTiles[index]=0;
        }

        //==扣減牆牌數量
        maxCnt--;

        final TexturedSprite oldSprite=lastSprite;
        lastSprite=null;
        if(oldSprite!=null){
            // Fades the sprite to alpha 0 over 800 ms and then destroys it through the callback,
            // so it leaves the container only after the fade.
            ArrayList faseActs=new ArrayList<>();
            faseActs.add(new AlphaAction(0,800,false));
            faseActs.add(new CallbackAction(new Callback() {
                @Override
                public void invoke(SceneNode target) {
                    target.destroy();
                }
            }));

            oldSprite.addComponent(new SequenceAction(faseActs));
        }
        lastKey=0;

        return tileType;
    }

    //增加牆計數
    public synchronized int addTile(int nIndex,boolean animated){
        int row,col;
        String iName;

        // A full wall ignores the call and returns 80.
        if(maxCnt>=80)return maxCnt;
        // Code 0 only reserves the slot: the count grows, but no sprite, key or layer change is
        // made, and slotTiles keeps 0.
        if(nIndex==0){
            maxCnt++;
            return maxCnt;
        }

        row=maxCnt/16;  //取結果為層
        col=maxCnt%16;  //取索引的結果為列
        slotTiles[maxCnt]=nIndex;
        lastKey=new_container_key();

        // Packs are reopened only when the target layer changes; for example maxCnt 16 moves to
        // row 1 and opens ocean2a.pkg and ocean2b.pkg.
        if(layer!=row){
            layer=row;
            oceanPackA.clear();
            iName=String.format(Locale.US,"ocean%da.pkg",layer+1);
            oceanPackA.open2(iName);
            oceanPackB.clear();
            iName=String.format(Locale.US,"ocean%db.pkg",layer+1);
            oceanPackB.open2(iName);
        }
        //--取圖檔面
        iName=String.format(Locale.US,"o%d%02d%02d.png",layer+1,nIndex,15-col);

        final TexturedSprite oldSprite,newSprite;
        if(nIndex<31){
            newSprite=new TexturedSprite(oceanPackA.loadBitmap(iName));
        }
        else{
            newSprite=new TexturedSprite(oceanPackB.loadBitmap(iName));
        }

        newSprite.setPosition(this.wallPositions[row][col]);
        newSprite.setKey(lastKey);
        newSprite.setAnchor(0.5f,0.5f);
        newSprite.setOwnsBitmap(true);
        lastSprite=newSprite;
        // Animated tiles start at scale 1.5 and alpha 0, then return to 1.0 and 255 together over
        // 400 ms.
        if(animated){
            newSprite.setScale(1.5f,1.5f);
            newSprite.applyAlpha(0,false);
        }

        // Depth uses the slot index before maxCnt is incremented; maxCnt 17 gives 29.
        int dv=depth_string_new(maxCnt);
        container.addChild(newSprite,dv);

        seq++;
        maxCnt++;
        oldSprite=newSprite;

        if(animated){
            ArrayList parallelActs=new ArrayList<>();
            parallelActs.add(new AlphaAction(255,400,false));
            parallelActs.add(new ScaleAction(1.0f,1.0f,400));
            oldSprite.addComponent(new ParallelAction(parallelActs));
        }
        return maxCnt;
    }

    //--重設--
    public void clear(){
        // Resets the counters and slots, removes all tile sprites under the GameHost lock, and
        // returns the packs to layer 1, so the next addTile on row 0 needs no reopen.
        lastKey=0;
        seq=1;
        maxCnt=0;
        for(int i=0;i<80;i++)this.slotTiles[i]=0;

        synchronized (mLock){
            container.removeAllChildren();
        }
        layer=0;
        oceanPackA.clear();
        oceanPackA.open2("ocean1a.pkg");
        oceanPackB.clear();
        oceanPackB.open2("ocean1b.pkg");
    }
}
