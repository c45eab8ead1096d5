/*
 * Plain record for one element: position and size indices, a normal and a selected image, two
 * focus flags, the ids of its up, down, left and right focus neighbours, and an action string with
 * params. @InTable and @Column mark it for the anndatabase layer, with id and optConfigId both
 * flagged as primary key. The full constructor copies each argument straight into its field.
 */
package com.tencent.common.data;

import com.tencent.common.anndatabase.Column;
import com.tencent.common.anndatabase.InTable;

@InTable(version = 2)
public class OPTConfigInfo {
	@Column(primaryKey = true)
	public int id;
	@Column(primaryKey = true)
	public int optConfigId;					//专题ID
	@Column
	public int elementType;					//元素类型
	@Column
	public int xIndex;					
	@Column
	public int yIndex;
	@Column
	public int xSize;
	@Column
	public int ySize;
	@Column
	public String img = null;				//正常图
	@Column
	public String imgSelect = null;			//选中图
	@Column
	public boolean isFocusable;				//获取焦点
	@Column
	public boolean hasFocus;				
	/**
	 * Each neighbour id defaults to -1 when an object is made with the no-arg constructor.
	 */
	@Column
	public int nextUpFocusId = -1;			
	@Column
	public int nextDownFocusId = -1;
	@Column
	public int nextLeftFocusId = -1;
	@Column
	public int nextRightFocusId = -1;
	@Column
	public String action;					//跳转类型
	@Column
	public String params;
	
	public OPTConfigInfo() {
	}
	
	public OPTConfigInfo(int id, int optConfigId, int elementType, int xIndex,
			int yIndex, int xSize, int ySize, String img, String imgSelect,
			boolean isFocusable, boolean hasFocus, int nextUpFocusId,
			int nextDownFocusId, int nextLeftFocusId, int nextRightFocusId,
			String action, String params) {
		super();
		this.id = id;
		this.optConfigId = optConfigId;
		this.elementType = elementType;
		this.xIndex = xIndex;
		this.yIndex = yIndex;
		this.xSize = xSize;
		this.ySize = ySize;
		this.img = img;
		this.imgSelect = imgSelect;
		this.isFocusable = isFocusable;
		this.hasFocus = hasFocus;
		this.nextUpFocusId = nextUpFocusId;
		this.nextDownFocusId = nextDownFocusId;
		this.nextLeftFocusId = nextLeftFocusId;
		this.nextRightFocusId = nextRightFocusId;
		this.action = action;
		this.params = params;
	}

	@Override
	public String toString() {
		// Prints only id, optConfigId, elementType and img; positions, focus data and action are
		// left out.
		return "OPTConfigInfo [id=" + id + ", optConfigId=" + optConfigId
				+ ", elementType=" + elementType + ", img=" + img + "]";
	}
	
	
	
}
