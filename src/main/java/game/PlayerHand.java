/*
 * Builds the player's hand on the board from the inherited cards array. refresh walks baseCards to
 * lay out melds of three or four cards, then lays out the loose cards from cardStart to cardEnd
 * according to the event code, and finally destroys every sprite not claimed in that pass. Each
 * card gets a CardSlot stored in the inherited slots map under a key built from its image name and
 * position, so an unchanged card at an unchanged position keeps its sprite across calls. Screen
 * positions come from handPositions, indexed by a running position counter, and z-order comes from
 * mirrorIndex. addFlower calls the base addFlower and then spawnCard with the spare_point anchors.
 */
package game;

import android.graphics.Point;

import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;

import animation.AlphaAction;
import animation.ParallelAction;
import animation.ScaleAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class PlayerHand extends FlowerGame {
    /**
     * Two rows of screen anchors indexed by hand position: row 0 holds the melds and the loose
     * cards for events 0 and 1, and row 1 holds the loose cards for event 2. Each row has 21
     * points, so a refresh must not push the position counter past 20; the last four entries are
     * (0,0).
     */
    public final Point[][] handPositions={
        {   new Point(958,141),
            new Point(945,166),
            new Point(931,191),
            new Point(918,214),
            new Point(906,238),
            new Point(895,258),
            new Point(886,275),
            new Point(875,295),
            new Point(865,312),
            new Point(857,329),
            new Point(848,344),
            new Point(840,360),
            new Point(833,374),
            new Point(825,388),
            new Point(819,401),
            new Point(812,414),
            new Point(800,435),
            new Point(0,0),
            new Point(0,0),
            new Point(0,0),
            new Point(0,0),
        },
        {   new Point(975,141),
            new Point(959,170),
            new Point(945,195),
            new Point(932,219),
            new Point(919,241),
            new Point(906,263),
            new Point(896,280),
            new Point(886,298),
            new Point(875,315),
            new Point(865,332),
            new Point(857,347),
            new Point(849,360),
            new Point(840,374),
            new Point(833,388),
            new Point(823,403),
            new Point(816,417),
            new Point(800,440),
            new Point(0,0),
            new Point(0,0),
            new Point(0,0),
            new Point(0,0),
        },
    };
    /**
     * Anchors handed to spawnCard for the spare area; the last two are (0,0), and addFlower passes
     * a point count of 9.
     */
    public final Point spare_point[]={
        new Point(808,299),
        new Point(801,317),
        new Point(793,334),
        new Point(786,350),
        new Point(781,366),
        new Point(773,381),
        new Point(766,396),
        new Point(759,411),
        new Point(0,0),
        new Point(0,0),
    };
    /**
     * Offsets added to a point's y: init_y (15) moves the stacked second card of a four-card meld
     * out of line with the card sharing its position, and vibrate_y (5) shifts every loose card.
     */
    public final float init_y=15,vibrate_y=5;

    public PlayerHand(BaseScene thisScene){
        super(thisScene, (byte)1);
        clear();
    }

    @Override
    public void addFlower(int pc) {
        int pt_count,prefix_code;

        super.addFlower(pc);
        //---加入spare
        //==== 1為換花
        prefix_code=2980;
        pt_count=9;
        // Calls spawnCard with type 1, which the comment above marks as a swap, plus the prefix
        // code, the count of 9 and the spare anchors.
        super.spawnCard((byte)1,pc,prefix_code,pt_count,spare_point);
    }

    @Override
    public void refresh(int event,boolean animEffect) {
        int lv_index=0;
        int is_jokers,cardVal,start_deck;
        String assetPath;

        // 牌數為3的倍數時記錄狀態
        if((cardEnd-cardStart)%3==2 && event!=0) {
            logState();
        }
        //將slots鎖定都清除
        for(String key : this.slots.keySet()) {
            CardSlot cs=this.slots.get(key);
            if(cs==null)continue;
            cs.locked=false;
            cs.done=false;
        }
        //=================基本牌------------------------------------
        start_deck=1;
        // At most five melds are read; a 0 in baseCards ends the list early.
        for(int i=0;i<5;i++) {
            TexturedSprite sprite;
            CardSlot slot;
            String skey;

            if(baseCards[i]==0)break;
            if(baseCards[i]==1||baseCards[i]==2){
                for(int j=0;j<3;j++) {
                    // The key combines the card code and the position, for example card 7 at
                    // position 2 gives hc10702.png, so a card that moves gets a fresh slot and its
                    // old slot is swept.
                    assetPath=String.format(Locale.US,"hc1%02d%02d.png",cards[start_deck],lv_index);
                    slot=(CardSlot)this.slots.get(assetPath);
                    if(slot==null) {
                        slot = new CardSlot();
                        slot.index = this.nextPosition(2000);
                        // Codes below 31 load from frontImage and the rest from backImage; these
                        // bitmaps are owned by the sprite, unlike the shared adSlotA images used
                        // below.
                        if(cards[start_deck]<31) {
                            slot.sprite = new TexturedSprite(frontImage.loadBitmap(assetPath));
                        }else {
                            slot.sprite=new TexturedSprite(backImage.loadBitmap(assetPath));
                        }
                        slot.sprite.setOwnsBitmap(true);
                        slot.sprite.setAnchor(0.5f, 0.5f);
                        slot.sprite.setKey(slot.index);
                        this.slots.put(assetPath, slot);
                        this.board.addChild(slot.sprite,mirrorIndex(slot.value));
                    }
                    slot.locked=true;
                    slot.value=lv_index;
                    slot.type=baseCards[i];
                    slot.count=cards[start_deck];
                    sprite=slot.sprite;
                    if (sprite.getBitmap() != null) {
                        // Sprites stay hidden while the layout is rebuilt and are shown together
                        // in the final loop; a missing bitmap only triggers logState, and the slot
                        // is still kept.
                        sprite.setVisible(false);
                        sprite.setPosition(handPositions[0][lv_index]);
                        sprite.setZOrder(mirrorIndex(slot.value));
                    } else {
                        this.logState();
                    }
                    start_deck+=1;
                    lv_index+=1;
                    //end -for j
                }
                continue;
            }
            // Four-card melds take three positions: j=0 takes one, j=1 and j=2 share the next, and
            // j=3 takes the third. Starting at position 3, the cards land on 3, 4, 4 and 5, and
            // lv_index ends at 6.
            if(baseCards[i]==3||baseCards[i]==4) {
                //---慣入換花
                for(int j=0;j<4;j++) {
                    boolean is_new=true;
                    // Type 4 melds show the hc100 placeholder image unless the event is 1; type 3
                    // melds, and type 4 melds under event 1, show the real card with 100 removed
                    // from codes above 100.
                    if(event!=1 && baseCards[i]!=3) {
                        assetPath=String.format(Locale.US,"hc100%02d.png", lv_index);
                    }else {
                        cardVal=this.cards[start_deck];
                        if(cardVal>100) cardVal=cardVal-100;
                        assetPath=String.format(Locale.US,"hc1%02d%02d.png", cardVal,lv_index);
                        is_new=false;
                    }

                    // j=1 gets a trailing underscore because it shares lv_index with j=2 and would
                    // otherwise map to the same key and the same slot.
                    skey=j==1?assetPath+"_":assetPath;
                    slot=(CardSlot)this.slots.get(skey);
                    if(slot==null) {
                        slot = new CardSlot();
                        slot.index = this.nextPosition(2000);
                        if(is_new) {

                            slot.sprite=new TexturedSprite(AppHelper.adSlotA.getBitmap(assetPath));
                        }else{
                            if((cards[start_deck]>100?cards[start_deck]-100:cards[start_deck])<31) {
                                slot.sprite = new TexturedSprite(frontImage.loadBitmap(assetPath));
                            }else {
                                slot.sprite=new TexturedSprite(backImage.loadBitmap(assetPath));
                            }
                        }
                        // adSlotA bitmaps are shared, so the sprite owns only the bitmaps it
                        // loaded itself.
                        slot.sprite.setOwnsBitmap(!is_new);
                        slot.sprite.setAnchor(0.5f, 0.5f);
                        slot.sprite.setKey(slot.index);
                        this.slots.put(skey, slot);
                        this.board.addChild(slot.sprite,mirrorIndex(slot.value)+(j==1 ? 3 : 0));
                    }
                    slot.locked=true;
                    slot.value=lv_index;
                    slot.type=baseCards[i];
                    slot.count=cards[start_deck];
                    sprite=slot.sprite;
                    if (sprite.getBitmap() != null) {
                        sprite.setVisible(false);
                        // The stacked card is offset by init_y and drawn three z-steps above its
                        // position's normal z.
                        if(j==1) {
                            sprite.setPosition(handPositions[0][lv_index].x,handPositions[0][lv_index].y+init_y);
                        }else {
                            sprite.setPosition(handPositions[0][lv_index]);
                        }
                        sprite.setZOrder(mirrorIndex(slot.value)+(j==1 ? 3 : 0));
                    } else {
                        this.logState();
                    }
                    start_deck+=1;
                    if(j != 1) lv_index+=1; //--pair跳出時, index 不跳
                    //end -for j
                }
            }
        }
        // event 2 lays the loose cards out on row 1 with the hc101 image and records them in
        // pendingSlots, which is emptied first so it holds only this pass's cards.
        if(event==2) {
            //====補花
            this.pendingSlots.clear();
            for(int i2=this.cardStart;i2<=this.cardEnd;i2++) {
                assetPath=String.format(Locale.US,"hc101%02d.png", lv_index);
                CardSlot slot=(CardSlot)this.slots.get(assetPath);
                if(slot==null) {
                    slot = new CardSlot();
                    slot.index = this.nextPosition(2000);
                    slot.sprite = new TexturedSprite(AppHelper.adSlotA.getBitmap(assetPath));
                    slot.sprite.setOwnsBitmap(false);
                    slot.sprite.setAnchor(0.5f, 0.5f);
                    slot.sprite.setKey(slot.index);
                    this.slots.put(assetPath, slot);
                    this.board.addChild(slot.sprite,mirrorIndex(slot.value));
                }
                slot.value=lv_index;
                slot.locked=true;
                slot.type=0;
                slot.count=cards[start_deck];
                TexturedSprite sprite=slot.sprite;
                if (sprite.getBitmap() != null) {
                    sprite.setVisible(false);
                    sprite.setPosition(handPositions[1][lv_index].x,handPositions[1][lv_index].y+vibrate_y);
                    sprite.setZOrder(this.mirrorIndex(slot.value));
                } else {
                    this.logState();
                }
                this.pendingSlots.add(slot);
                lv_index+=1;
                start_deck++;
            }
        }
        else if(event==1) {
            //==組花
            for(int i2=this.cardStart;i2<=this.cardEnd;i2++) {
                is_jokers=cards[start_deck];
                // Values from 1 to 60 show the real card; 0 or anything above 60 shows the hc100
                // placeholder.
                if(is_jokers<=60 && is_jokers!=0) {
                    if(is_jokers>100) is_jokers=is_jokers-100;
                    assetPath=String.format(Locale.US,"hc1%02d%02d.png", is_jokers,lv_index);
                }else {
                    assetPath=String.format(Locale.US,"hc100%02d.png", lv_index);
                }
                CardSlot slot=(CardSlot)this.slots.get(assetPath);
                if(slot==null) {
                    slot = new CardSlot();
                    slot.index = this.nextPosition(2000);
                    if(is_jokers<=60 && is_jokers!=0) {
                        if(cards[start_deck]<31) {
                            slot.sprite = new TexturedSprite(frontImage.loadBitmap(assetPath));
                        }else {
                            slot.sprite=new TexturedSprite(backImage.loadBitmap(assetPath));
                        }
                        slot.sprite.setOwnsBitmap(true);
                    }
                    else {
                        slot.sprite=new TexturedSprite(AppHelper.adSlotA.getBitmap(assetPath));
                        slot.sprite.setOwnsBitmap(false);
                    }
                    slot.sprite.setAnchor(0.5f, 0.5f);
                    slot.sprite.setKey(slot.index);
                    this.slots.put(assetPath, slot);
                    this.board.addChild(slot.sprite,mirrorIndex(slot.value));
                }
                slot.locked=true;
                slot.value=lv_index;
                slot.type=0;
                slot.count=cards[start_deck];
                TexturedSprite sprite=slot.sprite;
                if (sprite.getBitmap() != null) {
                    sprite.setVisible(false);
                    sprite.setPosition(handPositions[0][lv_index].x,handPositions[0][lv_index].y+vibrate_y);
                    sprite.setZOrder(this.mirrorIndex(slot.value));
                } else {
                    this.logState();
                }
                lv_index+=1;
                start_deck++;
            }
        }
        else if(event==0) {
            //=======不補花
            for(int i2=this.cardStart;i2<=this.cardEnd;i2++) {
                assetPath=String.format(Locale.US,"hc100%02d.png", lv_index);
                CardSlot slot=(CardSlot)this.slots.get(assetPath);
                if(slot==null) {
                    slot = new CardSlot();
                    slot.index = this.nextPosition(2000);
                    slot.sprite = new TexturedSprite(AppHelper.adSlotA.getBitmap(assetPath));
                    slot.sprite.setOwnsBitmap(false);
                    slot.sprite.setAnchor(0.5f, 0.5f);
                    slot.sprite.setKey(slot.index);
                    this.slots.put(assetPath, slot);
                    this.board.addChild(slot.sprite,mirrorIndex(slot.value));
                }
                slot.locked=true;
                slot.value=lv_index;
                slot.type=0;
                slot.count=cards[start_deck];
                TexturedSprite sprite=slot.sprite;
                if (sprite.getBitmap() != null) {
                    sprite.setVisible(false);
                    sprite.setPosition(handPositions[0][lv_index].x,handPositions[0][lv_index].y+vibrate_y);
                    sprite.setZOrder(this.mirrorIndex(slot.value));
                } else {
                    this.logState();
                }
                lv_index+=1;
                start_deck++;
            }
        }
        // Sweep: drops each slot not locked in this pass and destroys its sprite.
        for(Iterator<String> it=this.slots.keySet().iterator();it.hasNext();) {
            String key = it.next();
            CardSlot slot=(CardSlot)this.slots.get(key);
            if (slot == null || slot.locked) continue;
            slot.sprite.destroy();
            it.remove();  // ✅ 只能用 Iterator.remove() 才合法
        }

        // Every surviving slot is shown; with animEffect each one starts at scale 1.3 and alpha 0,
        // and scale and alpha then settle to 1.0 and 255 together over 300.
        for(String key : this.slots.keySet()){
            CardSlot slot=(CardSlot)this.slots.get(key);
            if(slot==null)continue;
            final TexturedSprite sprite=slot.sprite;
            if(sprite==null)continue;
            this.slots.get(key).sprite.setVisible(true);
            if(animEffect){
                slot.sprite.setScale(1.3f,1.3f);
                slot.sprite.applyAlpha(0,false);

                ArrayList parallelActs=new ArrayList<>();
                parallelActs.add(new ScaleAction(1.0f,1.0f,300));
                parallelActs.add(new AlphaAction(255,300,false));
                ParallelAction straightAct=new ParallelAction(parallelActs);
                slot.sprite.addComponent(straightAct);
            }

        }
        // Stores the last event in the inherited spare field.
        spare=event;
    }
    /**
     * Turns a position index into a z-order that falls as the index grows: position 0 gives 24,
     * and position 20 gives 4.
     */
    public final int mirrorIndex(int i) {
        return 24 - i;
    }
}
