/*
 * Android test case that builds a JoypadFromJson with a pid, a vid and a one-entry key map
 * (keycode 10 to button 20), then passes it to XmlUtils.genXmlByDevicesInfo, printing any
 * exception instead of failing.
 */
package com.tencent.joypadSet;

import android.test.AndroidTestCase;

import com.tencent.joypadSet.entity.JoypadFromJson;
import com.tencent.joypadSet.util.XmlUtils;

import java.util.HashMap;

public class TestXmlUtils extends AndroidTestCase{
	
	public  void testAdd() throws Exception{
				  JoypadFromJson btd =new JoypadFromJson();
				  btd.setPid("001");
				  btd.setVid("223");
				  HashMap<Integer, Integer>s=new HashMap<Integer, Integer>();
				   s.put(10, 20) ;
				  btd.setHm(s);
				  XmlUtils xu =new XmlUtils();
		try {
			xu.genXmlByDevicesInfo(btd);
		} catch (Exception e) {
			e.printStackTrace();
		}
         }

	public  void testdelete() throws Exception{
         }
	}
