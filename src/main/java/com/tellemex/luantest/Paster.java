/*
 * Plain holder for one paster's bitmap, type, size, scale and shift values.
 */
package com.tellemex.luantest;

import android.graphics.Bitmap;

public class Paster{
	
	// 图片本身
	Bitmap pasterImage;
	// 类型
	String pasterType;
	// 长宽
	float width;
	float height;
	// 比例因子、移动距离XY
	float shiftScale;
	float shiftX;
	float shiftY;
	
}
