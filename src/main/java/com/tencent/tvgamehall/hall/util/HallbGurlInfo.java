/*
 * Database row holding one themed-appearance configuration. Gson fills it from JSON, the
 * annotation-based DbManager stores it, and HallOPTUiUtil reads its fields.
 */
package com.tencent.tvgamehall.hall.util;

import com.tencent.common.anndatabase.Column;

public class HallbGurlInfo {

    /**
     * Primary key defaults to 0 unless the JSON or database supplies another value.
     */
    @Column(primaryKey = true)
    public int id = 0;
    
    @Column
    public String hallstationImg;
    
    @Column
    public String startImg;
    
    @Column
    public String tabSelectImg;
    
	/**
	 * The three colour strings are later passed to Color.parseColor; an empty value makes
	 * setOPTBackground fall back to its default drawable.
	 */
	@Column
	public String  setBackgroundColor;
	
	@Column
	public String  selectedSolidColor;
	
	@Column
	public String  selectedStrokeColor;
	
    /**
     * beginTime and endTime must be yyyy-MM-dd strings for timeCompare to treat the row as active.
     */
    @Column
    public String beginTime;
    @Column
    public String endTime;
	
	@Override
	public String toString() {
		return "HallbGurlInfo [id=" + id + ", hallstationImg=" + hallstationImg
				+ ", startImg=" + startImg + ", tabSelectImg="
				+ tabSelectImg + ", setBackgroundColor="
				+ setBackgroundColor + 
				", selectedStrokeColor="+selectedStrokeColor + ", beginTime=" + beginTime + ", endTime=" + endTime +"]";
	}
	
    
    
}
