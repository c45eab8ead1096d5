/*
 * Lets the user remap one joypad's buttons. Tapping one of fourteen on-screen buttons arms it, and
 * the next key press that reaches the activity is stored as that button's key code. The device
 * descriptor, name and id arrive as intent extras, and the descriptor is the key under which
 * SpUtil and MyKeyUtil store and load the mapping. The mapping lives in hm as button index to key
 * code, where the indices follow the order of setKeyButtons. After each capture the whole map is
 * saved and every mapped button is repainted. A restore button clears both the stored and the
 * in-memory mapping and resets the visuals.
 */
package com.tencent.joypadSet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.joypadSet.util.MyKeyUtil;
import com.tencent.joypadSet.util.SpUtil;
import com.tencent.tvgamehall.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：定制手柄按键
 */

public class JoypadSetKeyActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener {

    /**
     * Default text colors for the shoulder and menu buttons, used to undo the white text these
     * buttons get once they are mapped.
     */
    ColorStateList csl;
    private int[] isHaveSet;
    /**
     * Index order is up, down, left, right, X, A, Y, B, R1, R2, L1, L2, select, start, then
     * restore at 14. The numbers in onClick, haveSetBc and the restore loop all depend on this
     * order.
     */
    private Button[] setKeyButtons;
    TextView tip;
    Button handle_set_out;
    /**
     * Index into setKeyButtons of the button waiting for a key; it only has meaning while isSelete
     * is true.
     */
    int nowSelectButton = 0;
    /**
     * Set by tapping a mappable button and cleared by the next onKeyDown, so one tap captures
     * exactly one key.
     */
    boolean isSelete = false;
    /**
     * Button index to captured key code. It is loaded from storage in onCreate and written back in
     * full after every capture.
     */
    HashMap<Integer,Integer> hm;


    public boolean isSeting = true;
    String inputDeviceName;
    String inputDeviceDescriptor;
    int inputDeviceId;
    int player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joypad_setkey);
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; inputDeviceId does the same.
        player = intent.getIntExtra("player",-1);
        inputDeviceId = intent.getIntExtra("inputDeviceId",-1);
        inputDeviceName = intent.getStringExtra("inputDeviceName");
        inputDeviceDescriptor = intent.getStringExtra("inputDeviceDescriptor");
        TextView title = (TextView) findViewById(R.id.handle_set_title_text);
        tip = (TextView) findViewById(R.id.tip);
        title.setText("当前设备:\t" + inputDeviceName);
        Button handle_set_btn_up = (Button) findViewById(R.id.handle_set_btn_up);
        Button handle_set_btn_down = (Button) findViewById(R.id.handle_set_btn_down);
        Button handle_set_btn_left = (Button) findViewById(R.id.handle_set_btn_left);
        Button handle_set_btn_right = (Button) findViewById(R.id.handle_set_btn_right);
        Button handle_set_btn_x = (Button) findViewById(R.id.handle_set_btn_x);
        Button handle_set_btn_a = (Button) findViewById(R.id.handle_set_btn_a);
        Button handle_set_btn_y = (Button) findViewById(R.id.handle_set_btn_y);
        Button handle_set_btn_b = (Button) findViewById(R.id.handle_set_btn_b);
        Button handle_set_btn_R1 = (Button) findViewById(R.id.handle_set_btn_R1);
        Button handle_set_btn_R2 = (Button) findViewById(R.id.handle_set_btn_R2);
        Button handle_set_btn_L1 = (Button) findViewById(R.id.handle_set_btn_L1);
        Button handle_set_btn_L2 = (Button) findViewById(R.id.handle_set_btn_L2);
        Button handle_set_btn_select = (Button) findViewById(R.id.handle_set_btn_select);
        Button handle_set_btn_start = (Button) findViewById(R.id.handle_set_btn_start);
        Button handle_set_restore_default = (Button) findViewById(R.id.handle_set_restore_default);
        handle_set_out = (Button) findViewById(R.id.handle_set_out);
        handle_set_out.setOnClickListener(this);
        // The restore button is in the array only so it gets the same click and focus listeners.
        // haveSetBc and the restore loop never go past index 13.
        setKeyButtons = new Button[]{handle_set_btn_up,handle_set_btn_down,handle_set_btn_left,
                handle_set_btn_right,handle_set_btn_x,handle_set_btn_a,handle_set_btn_y,
                handle_set_btn_b,handle_set_btn_R1,handle_set_btn_R2,handle_set_btn_L1,
                handle_set_btn_L2,handle_set_btn_select,handle_set_btn_start,handle_set_restore_default};
        for (int i = 0;i < setKeyButtons.length;i ++){
            setKeyButtons[i].setOnClickListener(this);
            setKeyButtons[i].setOnFocusChangeListener(this);
        }

        // Must run after setKeyButtons is filled, because haveSetBc indexes into it by the stored
        // button numbers.
        hm = MyKeyUtil.getKeyCodeFromSp(this,inputDeviceDescriptor);

        haveSetBc();
        Resources resource = this.getBaseContext().getResources();
        // Loaded after haveSetBc because it is only needed when restoring defaults.
        csl = resource.getColorStateList(R.color.joyPad_noselect_bgcl);

    }

    /**
     * Paints the mapped-state background for every key in hm, and white text for indices 8 to 13,
     * whose default colors come from csl. Keys outside 0 to 13 fall to default and are ignored, so
     * an unexpected stored index changes nothing. Buttons missing from hm are left as they are,
     * which is why restore resets them separately.
     */
    public void haveSetBc(){
        for (Map.Entry<Integer, Integer> entry:hm.entrySet()){
            Integer key = entry.getKey();
            switch (key){
                case  0:setKeyButtons[key].setBackgroundResource(R.drawable.handle_up_ok_btn_bg);
                break;
                case  1:setKeyButtons[key].setBackgroundResource(R.drawable.handle_down_ok_btn_bg);
                    break;
                case  2:setKeyButtons[key].setBackgroundResource(R.drawable.handle_left_ok_btn_bg);
                    break;
                case  3:setKeyButtons[key].setBackgroundResource(R.drawable.handle_right_ok_btn_bg);
                    break;
                case  4:setKeyButtons[key].setBackgroundResource(R.drawable.handle_x_ok_btn_bg);
                    break;
                case  5:setKeyButtons[key].setBackgroundResource(R.drawable.handle_a_ok_btn_bg);
                    break;
                case  6:setKeyButtons[key].setBackgroundResource(R.drawable.handle_y_ok_btn_bg);
                    break;
                case  7:setKeyButtons[key].setBackgroundResource(R.drawable.handle_b_ok_btn_bg);
                    break;
                case  8:setKeyButtons[key].setTextColor(Color.WHITE);setKeyButtons[key].setBackgroundResource(R.drawable.handle_r1_ok_btn_bg);
                    break;
                case  9:setKeyButtons[key].setTextColor(Color.WHITE);setKeyButtons[key].setBackgroundResource(R.drawable.handle_r2_ok_btn_bg);
                    break;
                case  10:setKeyButtons[key].setTextColor(Color.WHITE);setKeyButtons[key].setBackgroundResource(R.drawable.handle_l1_ok_btn_bg);
                    break;
                case  11:setKeyButtons[key].setTextColor(Color.WHITE);setKeyButtons[key].setBackgroundResource(R.drawable.handle_l2_ok_btn_bg);
                    break;
                case  12:setKeyButtons[key].setBackgroundResource(R.drawable.handle_select_ok_btn_bg);setKeyButtons[key].setTextColor(Color.WHITE);
                    break;
                case  13:setKeyButtons[key].setBackgroundResource(R.drawable.handle_start_ok_btn_bg);setKeyButtons[key].setTextColor(Color.WHITE);
                    break;
                default:
                    break;
            }
        }

    }

    public void click(View view) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onClick(View view) {
        // Each mappable button follows the same pattern: show its pressed background, arm
        // isSelete, record its index and show that button's prompt. Tapping a second button before
        // pressing a key only moves nowSelectButton. The first button keeps its pressed look until
        // a later repaint or restore.
        switch (view.getId()){
            case R.id.handle_set_out:
                finish();
                break;
            case R.id.handle_set_btn_up:
                view.setBackgroundResource(R.drawable.handle_up_btn_press);
                isSelete = true;
                nowSelectButton = 0;
                tip.setText(R.string.please_handle_on_press_up);
                break;
            case R.id.handle_set_btn_down:
                view.setBackgroundResource(R.drawable.handle_down_btn_press);
                isSelete = true;
                nowSelectButton = 1;
                tip.setText(R.string.please_handle_on_press_down);
                break;
            case R.id.handle_set_btn_left:
                view.setBackgroundResource(R.drawable.handle_left_btn_press);
                isSelete = true;
                nowSelectButton = 2;
                tip.setText(R.string.please_handle_on_press_left);
                break;
            case R.id.handle_set_btn_right:
                view.setBackgroundResource(R.drawable.handle_right_btn_press);
                isSelete = true;
                nowSelectButton = 3;
                tip.setText(R.string.please_handle_on_press_right);
                break;
            case R.id.handle_set_btn_x:
                view.setBackgroundResource(R.drawable.handle_x_btn_press);
                isSelete = true;
                nowSelectButton = 4;
                tip.setText(R.string.please_handle_on_press_x);
                break;
            case R.id.handle_set_btn_a:
                view.setBackgroundResource(R.drawable.handle_a_btn_press);
                isSelete = true;
                nowSelectButton = 5;
                tip.setText(R.string.please_handle_on_press_a);
                break;
            case R.id.handle_set_btn_y:
                view.setBackgroundResource(R.drawable.handle_y_btn_press);
                isSelete = true;
                nowSelectButton = 6;
                tip.setText(R.string.please_handle_on_press_y);
                break;
            case R.id.handle_set_btn_b:
                view.setBackgroundResource(R.drawable.handle_b_btn_press);
                isSelete = true;
                nowSelectButton = 7;
                tip.setText(R.string.please_handle_on_press_b);
                break;
            case R.id.handle_set_btn_R1:
                view.setBackgroundResource(R.drawable.handle_r1_btn_press);
                isSelete = true;
                nowSelectButton = 8;
                tip.setText(R.string.please_handle_on_press_r1);
                break;
            case R.id.handle_set_btn_R2:
                view.setBackgroundResource(R.drawable.handle_r2_btn_press);
                isSelete = true;
                nowSelectButton = 9;
                tip.setText(R.string.please_handle_on_press_r2);
                break;
            case R.id.handle_set_btn_L1:
                view.setBackgroundResource(R.drawable.handle_l1_btn_press);
                isSelete = true;
                nowSelectButton = 10;
                tip.setText(R.string.please_handle_on_press_l1);
                break;
            case R.id.handle_set_btn_L2:
                view.setBackgroundResource(R.drawable.handle_l2_btn_press);
                isSelete = true;
                nowSelectButton = 11;
                tip.setText(R.string.please_handle_on_press_l2);
                break;
            case R.id.handle_set_btn_select:
                view.setBackgroundResource(R.drawable.handle_select_btn_press);
                isSelete = true;
                nowSelectButton = 12;
                tip.setText(R.string.please_handle_on_press_select);
                break;
            case R.id.handle_set_btn_start:
                view.setBackgroundResource(R.drawable.handle_start_btn_press);
                isSelete = true;
                nowSelectButton = 13;
                tip.setText(R.string.please_handle_on_press_start);
                break;
            // Clears the stored mapping for this descriptor first. It then resets the background
            // of each of the 14 mappable indices, and the text color for index 8 and up. Finally
            // it empties hm, so the next save starts from an empty map.
            case R.id.handle_set_restore_default://恢复默认,清除缓存
                Toast.makeText(this, "恢复成功", Toast.LENGTH_SHORT).show();
                SpUtil.restoreKeyCodeFromSp(this,inputDeviceDescriptor);
                //将设置背景设为normal
                for (int i = 0;i < 14;i ++){
                    setBackGround(i);
                    if (i >= 8){
                        setKeyButtons[i].setTextColor(csl);
                    }
                }

                hm.clear();
                isHaveSet = new int[14];
                tip.setText(R.string.restore_the_default_success);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every event, BACK included, goes on to the default dispatch, which delivers key-down
        // events to onKeyDown below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果isSelete，就认为选中，
        //1.就显示选中颜色,
        //2.并且记录下映射关系,
        //3.记录下手柄状态,为保存做准备
        if (isSelete){
            // When armed, any key is captured, BACK included, and returned as handled so it has no
            // other effect. For example, after tapping A (index 5), pressing a key that reports
            // KEYCODE_BUTTON_A stores index 5 with that code.
            isSelete = false;
            //记录下映射关系
            hm.put(nowSelectButton,event.getKeyCode());

            // Writes the whole map on every capture, so storage matches hm. A second capture for
            // the same index has already replaced its previous code through put.
            SpUtil.saveKeyCodeFromSp(this,inputDeviceDescriptor,hm);

            // Repainting every entry, not only the new one, also replaces the pressed background
            // of the button just captured.
            haveSetBc();
            tip.setText("设置成功");
            // Joins the entries into a string of index:code pairs, each pair followed by a
            // semicolon.
            StringBuffer stringBuffer = new StringBuffer();
            for (Map.Entry<Integer, Integer> entry:hm.entrySet()){
                Integer key = entry.getKey();
                Integer value = entry.getValue();
                stringBuffer.append(key+":"+value);
                stringBuffer.append(";");
            }
            Toast.makeText(this, "设置成功", 500).show();
            return true;
        }else {
            // When not armed, BACK is consumed here and never reaches super.onKeyDown, so it does
            // not get the default handling. handle_set_out is the button that calls finish().
            // Other keys fall through to the default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Picks the normal background by the button's view id, not by its index, so it stays correct
     * if the array order changes. The restore button's id falls to default and is left alone.
     */
    private void setBackGround(int nowSelectButton) {
        switch (setKeyButtons[nowSelectButton].getId()){
            case R.id.handle_set_btn_L1:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_l1_btn_bg);
                break;
            case R.id.handle_set_btn_L2:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_l2_btn_bg);
                break;
            case R.id.handle_set_btn_R1:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_r1_btn_bg);
                break;
            case R.id.handle_set_btn_R2:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_r2_btn_bg);
                break;
            case R.id.handle_set_btn_a:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_a_btn_bg);
                break;
            case R.id.handle_set_btn_b:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_b_btn_bg);

                break;
            case R.id.handle_set_btn_x:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_x_btn_bg);
                break;
            case R.id.handle_set_btn_y:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_y_btn_bg);
                break;
            case R.id.handle_set_btn_up:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_up_btn_bg);
                break;
            case R.id.handle_set_btn_down:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_down_btn_bg);
                break;
            case R.id.handle_set_btn_left:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_left_btn_bg);
                break;
            case R.id.handle_set_btn_right:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_right_btn_bg);
                break;
            case R.id.handle_set_btn_select:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_select_btn_bg);
                break;
            case R.id.handle_set_btn_start:
                setKeyButtons[nowSelectButton].setBackgroundResource(R.drawable.handle_start_btn_bg);
                break;
            default:
                break;
        }
    }
}
