/*
 * Draws sticker bitmaps onto face photos. pasteIt copies the input image onto a new ARGB_8888
 * bitmap, then calls pasteByType for every face and every paster, which picks a placement routine
 * from the paster's type string. The placement routines size the paster from the face width and
 * anchor it on an eye, the cheeks, the mouth or the nose. They then draw it stretched into a RectF
 * on the shared Canvas. When the face reports a tilt angle, the paster bitmap is rotated by that
 * angle, and the target box comes from getNearPasterCoordinate, which turns the anchor offset with
 * the face through transToFaceCoordinate and transToImageCoordinate. Pasters are drawn in list
 * order, so later ones cover earlier ones.
 */
package com.tellemex.luantest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Holds no fields, so one instance can serve any number of calls; the only state shared between
 * methods is the Canvas passed along.
 */
public class FaceppPasteControl {
	/**
	 * Returns a new bitmap the size of imageIn, with imageIn drawn at the origin and every paster
	 * drawn over every face; imageIn is only read. The outer loop runs over faces, so all pasters
	 * of the first face are drawn before any of the second. Empty faces or pasters lists give a
	 * plain copy.
	 */
	public Bitmap pasteIt(Bitmap imageIn, ArrayList<Paster> pastersIn, ArrayList<FaceppFace> faces) {
		Log.d("LuanTest", "Facepp Paste Control : Begin!");
		if(this.isFaceChange(pastersIn)) {
		}
		
		Bitmap imageOut = Bitmap.createBitmap(imageIn.getWidth(), imageIn.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(imageOut);
		mCanvas.drawBitmap(imageIn, 0,0,null);
		for(int i = 0; i < faces.size(); i++) {
			for(int j = 0; j < pastersIn.size(); j++) {
				this.pasteByType(pastersIn.get(j), faces.get(i),mCanvas);
			}
		}
		
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		
		mCanvas.restore();
		return imageOut;
	}
	
	/**
	 * Scans the list in order and returns true at the first paster whose pasterType equals
	 * "faceChange"; an empty list or no match gives false. A null pasterType throws
	 * NullPointerException from equals.
	 */
	public boolean isFaceChange(ArrayList<Paster> pastersIn) {
		boolean isFaceChange=false;
		
		
		for(int i = 0; i < pastersIn.size(); i++) {
			if(pastersIn.get(i).pasterType.equals("faceChange")) {
				isFaceChange = true;
				return isFaceChange;
			}
		}
		
		
		return isFaceChange;
	}
	
	/**
	 * Returns the axis-aligned box, in image coordinates, that holds shiftRect after it is rotated
	 * by angle (radians) around an anchor. shiftRect is given in the face frame relative to the
	 * anchor imageCoordinateReference, so its left and top are offsets from the anchor, not
	 * positions. Rotating the anchor into the face frame, adding the offset and rotating back
	 * yields the anchor plus the rotated offset, the rotated top-left corner c. Example, angle 0,
	 * anchor (100,50), shiftRect (-10,-5,30,15): c is (90,45) and the result is (90,45,130,65).
	 */
	public RectF getNearPasterCoordinate(RectF shiftRect, PointF imageCoordinateReference, float angle) {
		//transfer the image coordinate reference to face coordinate
		PointF referenceInFace = this.transToFaceCoordinate(imageCoordinateReference, angle);
		
		//calculate the coordinate of this shift rect in face coordinate
		float cInFaceX = referenceInFace.x + shiftRect.left;
		float cInFaceY = referenceInFace.y + shiftRect.top; 
		PointF cInFace = new PointF(cInFaceX, cInFaceY);
		
		//transform c back to image coordinate
		PointF cInImage = this.transToImageCoordinate(cInFace, angle);
		
		//get the g coordinate in image
		RectF gInImageRect;
		// With angle >= 0 the sine is non-negative, so the minimum x is at the rotated bottom-left
		// corner (c.x - h·sin), the minimum y at c, the maximum x at the top-right and the maximum
		// y at the bottom-right. Both branches assume cos(angle) >= 0, that is |angle| <= π/2.
		// Example: w 40, h 20, angle π/6 gives left c.x-10, right c.x+34.6, bottom c.y+37.3.
		if(angle >= 0) {
			float gInImageLeft = (float)(cInImage.x - shiftRect.height() * Math.sin(angle));
			float gInImageTop = cInImage.y;
			float gInImageRight = (float)(cInImage.x + shiftRect.width() * Math.cos(angle));
			float gInImageBottom = (float)(cInImage.y + shiftRect.height() * Math.cos(angle) +
										   shiftRect.width() * Math.sin(angle));
			gInImageRect= new RectF(gInImageLeft, gInImageTop, gInImageRight, gInImageBottom);
		} else {
			float gInImageLeft = cInImage.x;
			float gInImageTop = (float)(cInImage.y + shiftRect.width() * Math.sin(angle));
			float gInImageRight = (float)(cInImage.x + shiftRect.width() * Math.cos(angle)
										  - shiftRect.height() * Math.sin(angle));
			float gInImageBottom = (float)(cInImage.y + shiftRect.height() * Math.cos(angle));
			gInImageRect = new RectF(gInImageLeft, gInImageTop, gInImageRight, gInImageBottom);
		}
		
		
		return gInImageRect;
	}
	
	/**
	 * Rotates a point about the image origin by -angle, giving its coordinates in a frame turned
	 * with the face; it undoes transToImageCoordinate. Example: angle π/2 maps (0,10) to (10,0).
	 */
	public PointF transToFaceCoordinate(PointF imageCoordinate, float angle) {
		float inImageX = imageCoordinate.x;
		float inImageY = imageCoordinate.y;
		
		float inFaceX;
		float inFaceY;
		
		if(angle >= 0) {
			inFaceX = (float)(inImageX * Math.cos(angle) + inImageY * Math.sin(angle));
			inFaceY = (float)(inImageY * Math.cos(angle) - inImageX * Math.sin(angle));
		} else {
			inFaceX = (float)(inImageX * Math.cos(angle) + inImageY * Math.sin(angle));
			inFaceY = (float)(inImageY * Math.cos(angle) - inImageX * Math.sin(angle));
		}
		return new PointF(inFaceX, inFaceY);
	}
	
	/**
	 * Rotates a point about the origin by +angle, the inverse of transToFaceCoordinate, so a round
	 * trip returns the input up to float rounding. With y pointing down this turns the same way as
	 * Matrix.postRotate with a positive angle, which keeps the computed boxes aligned with the
	 * rotated paster bitmaps. Example: angle π/2 maps (10,0) to (0,10).
	 */
	public PointF transToImageCoordinate(PointF faceCoordinate, float angle) {
		float inFaceX = faceCoordinate.x;
		float inFaceY = faceCoordinate.y;
		
		float inImageX;
		float inImageY;
		
		if(angle>=0) {
			inImageX = (float) (inFaceX * Math.cos(angle) - inFaceY * Math.sin(angle));
			inImageY = (float) (inFaceY * Math.cos(angle) + inFaceX * Math.sin(angle));
		} else {
			inImageX = (float) (inFaceX * Math.cos(angle) - inFaceY * Math.sin(angle));
			inImageY = (float) (inFaceY * Math.cos(angle) + inFaceX * Math.sin(angle));
		}
		
		return new PointF(inImageX, inImageY);
		
	}
	
	/**
	 * Dispatches one paster for one face by exact, case-sensitive match on pasterType; a null type
	 * throws NullPointerException from the string switch. "faceChange" and unknown types draw
	 * nothing and only log, and the closing log line runs for every type.
	 */
	public void pasteByType(Paster pasterIn, FaceppFace facefeature,
											  Canvas mCanvas) {
		
		switch(pasterIn.pasterType) {
		case "leftEye":
			this.pasteLeftEyeByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "rightEye":
			this.pasteRightEyeByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "bothEye":
			this.pasteBothEyeByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "anyEye":
			this.pasteAnyEyeByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "crossEye":
			this.pasteCrossEye(facefeature, pasterIn, mCanvas);
			break;	
		case "nearLeftEye":
			this.pasteNearLeftEye(facefeature, pasterIn, mCanvas);
			break;
		case "nearRightEye":
			this.pasteNearRightEye(facefeature, pasterIn, mCanvas);
			break;
		case "nearAnyEye":
			this.pasteNearAnyEye(facefeature, pasterIn, mCanvas);
			break;
		case "onCheek":
			this.pasteOnCheek(facefeature, pasterIn, mCanvas);
			break;
		case "mouth":
			this.pasteMouthByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "nearMouth":
			this.pasteNearMouth(facefeature, pasterIn, mCanvas);
			break;
		case "nose":
			this.pasteNoseByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "faceChange":
			Log.d("LuanTest", "Oops, here comes the face chaneg");
			break;
		default:
			Log.d("LuanTest", "Paste Error: No Such Paster Type: " + pasterIn.pasterType);
			break;
		}
		
		
		Log.d("LuanTest", "Facepp Paste Control : Paster Type is " + pasterIn.pasterType);
	}


	/**
	 * Draws the paster over the left eye at a width of faceWidth / 4.5, with the height taken from
	 * the paster's aspect ratio. The eye sits 1/1.8 ≈ 0.56 of the way across the box, so the box
	 * reaches a little further left; vertically the box is centred on the eye. Example: faceWidth
	 * 180, eye (100,80), ratio 0.5 gives width 40, height 20 and box (77.8,70,117.8,90).
	 */
	public void pasteLeftEyeByPaster(FaceppFace facefeature, Paster eyePaster, Canvas mCanvas) {
		Bitmap imageOut = eyePaster.pasterImage;
		float leftEyeScale = eyePaster.height/eyePaster.width;
		if(facefeature.hasEyeFaceAngle()) {
			Log.d("LuanTest", "Facepp Paste Control : has face angle : " + facefeature.eyeFaceAngle);
			// The scale stays at one; the angle arrives in radians and postRotate takes degrees.
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			float rotate = (float) (facefeature.eyeFaceAngle * 180.0F / Math.PI);
			matrix.postRotate(rotate);
			// createBitmap with a matrix returns a new bitmap sized to the bounds of the rotated
			// source, so its proportions differ from the original and are measured again below.
			imageOut = Bitmap.createBitmap(eyePaster.pasterImage, 0, 0, 
										   eyePaster.pasterImage.getWidth(), 
										   eyePaster.pasterImage.getHeight(),
										   matrix, true);
			Log.d("LuanTest", "Facepp Paste Control : left eye has face angle, imageOut height : " + imageOut.getHeight() + " imageOut width : " + imageOut.getWidth());
			// Taking the ratio from the rotated bitmap keeps it undistorted when drawBitmap
			// stretches it into the box.
			leftEyeScale = (float)imageOut.getHeight() / imageOut.getWidth();
		} 
		// Width depends only on the face width, so the paster's pixel size is ignored and only its
		// proportions carry over.
		float leftEyeSizeWidth = (float)(facefeature.faceWidth / 4.5);
		float leftEyeSizeHeight = (float)(facefeature.faceWidth * leftEyeScale / 4.5);
		
		float leftEyeLeft = (float)(facefeature.leftEyeX - leftEyeSizeWidth/1.8);
		float leftEyeTop = facefeature.leftEyeY - leftEyeSizeHeight/2;
		float leftEyeRight = leftEyeLeft + leftEyeSizeWidth;
		float leftEyeBottom = leftEyeTop + leftEyeSizeHeight;
		Log.d("LuanTest", "Facepp Paste Control : left eye scale : " + leftEyeScale + " left eye size height : " + leftEyeSizeHeight);
		RectF leftEyeRect = new RectF(leftEyeLeft, leftEyeTop, leftEyeRight, leftEyeBottom);
		Log.d("LuanTest", "Facepp Paste Control : left eye rect is : " + leftEyeRect);
		// The full source rect is scaled to fill leftEyeRect, so the box alone decides the pasted
		// size.
		mCanvas.drawBitmap(imageOut, new Rect(0,0, imageOut.getWidth(), imageOut.getHeight()), leftEyeRect, null);
		
		Log.d("LuanTest", "Facepp Paste Control : left eye paste is done! ");
	}
	
	
	/**
	 * Mirrors pasteLeftEyeByPaster for the right eye: the same face-width sizing, rotation
	 * handling and 1/1.8 horizontal anchor, measured from rightEyeX.
	 */
	public void pasteRightEyeByPaster(FaceppFace facefeature, Paster eyePaster,	Canvas mCanvas) {
		Bitmap imageOut = eyePaster.pasterImage;
		float rightEyeScale = eyePaster.height / eyePaster.width;
		if(facefeature.hasEyeFaceAngle()) {
			Log.d("LuanTest", "Facepp Paste Control : has face angle : " + facefeature.eyeFaceAngle);
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			float rotate = (float) (facefeature.eyeFaceAngle * 180.0F / Math.PI);
			matrix.postRotate(rotate);
			imageOut = Bitmap.createBitmap(eyePaster.pasterImage, 0, 0, 
										   eyePaster.pasterImage.getWidth(), 
										   eyePaster.pasterImage.getHeight(),
										   matrix, true);
			rightEyeScale = (float) imageOut.getHeight()/ imageOut.getWidth();
		}
		
		float rightEyeSizeWidth = (float)(facefeature.faceWidth / 4.5);
		float rightEyeSizeHeight = (float)(facefeature.faceWidth * rightEyeScale/4.5);
		
		float rightEyeLeft = (float)(facefeature.rightEyeX - rightEyeSizeWidth/1.8);
		float rightEyeTop = facefeature.rightEyeY - rightEyeSizeHeight/2;
		float rightEyeRight = rightEyeLeft + rightEyeSizeWidth;
		float rightEyeBottom = rightEyeTop + rightEyeSizeHeight;
		
		RectF rightEyeRect = new RectF(rightEyeLeft, rightEyeTop, rightEyeRight, rightEyeBottom);
		Log.d("LuanTest", "Facepp Paste Control : right eye rect is : " + rightEyeRect);
		mCanvas.drawBitmap(imageOut, new Rect(0,0, imageOut.getWidth(), imageOut.getHeight()), rightEyeRect, null);
		Log.d("LuanTest", "Facepp Paste Control : right eye paste is done! ");
	}
	
	/**
	 * Draws the same paster on both eyes, left first; on a tilted face the bitmap is rotated once
	 * in each call.
	 */
	public void pasteBothEyeByPaster(FaceppFace facefeature, Paster eyePaster, Canvas mCanvas) {
		this.pasteLeftEyeByPaster(facefeature, eyePaster, mCanvas);
		this.pasteRightEyeByPaster(facefeature, eyePaster, mCanvas);
	}
	
	/**
	 * Picks one eye at random: nextInt(2) gives 0 or 1 with even odds, 0 meaning left. A new
	 * Random is made on each call, so the choice can differ per face and per paster within one
	 * pasteIt run.
	 */
	public void pasteAnyEyeByPaster(FaceppFace facefeature, Paster eyePaster, Canvas mCanvas) {
		Random random = new Random();
		int whichEye = random.nextInt(2);
		if(whichEye==0) {
			//paste on left eye
			this.pasteLeftEyeByPaster(facefeature, eyePaster, mCanvas);
		} else {
			//paste on right eye
			this.pasteRightEyeByPaster(facefeature, eyePaster, mCanvas);
		}
	}

	public void pasteCrossEye(FaceppFace facefeature, Paster eyePaster, Canvas mCanvas) {
		//TODO: pastecrosseye for paste
	}
	
	
	/**
	 * Places a paster offset from the left eye. The eye box is faceWidth / 4.5 wide and faceHeight
	 * / 9 tall. shiftX and shiftY move the paster's top-left corner from the box's top-left in
	 * units of that box, and shiftScale scales the paster width against the eye width. Example:
	 * faceWidth 180, faceHeight 225, eye (100,80), shiftX 1, shiftY -1, shiftScale 0.5 gives a 40
	 * by 25 box, paster left 120, top 42.5, width 20.
	 */
	public void pasteNearLeftEye(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas) {
		Bitmap imageOut = pasterIn.pasterImage;
		float pasterScale = pasterIn.height / pasterIn.width;
		float shiftScale = pasterIn.shiftScale;
		float eyeSizeWidth = (float)(facefeature.faceWidth / 4.5);
		float eyeSizeHeight = facefeature.faceHeight /9;
		float pasterSizeWidth = eyeSizeWidth * shiftScale;
		// Height follows the paster's own aspect ratio applied to its scaled width, not the eye
		// box height.
		float pasterSizeHeight = eyeSizeWidth * shiftScale * pasterScale;
		
		float pasterLeft = facefeature.leftEyeX - eyeSizeWidth / 2 + pasterIn.shiftX * eyeSizeWidth;
		float pasterTop = facefeature.leftEyeY - eyeSizeHeight /2 + pasterIn.shiftY * eyeSizeHeight;
		float pasterRight = pasterLeft + pasterSizeWidth;
		float pasterBottom = pasterTop + pasterSizeHeight;
		
		RectF pasterRect = new RectF(pasterLeft, pasterTop, pasterRight, pasterBottom);
		
		// For a tilted face the same offsets are rebuilt relative to the eye instead of the image
		// origin, so getNearPasterCoordinate can turn them with the face; its result replaces the
		// unrotated box. That box bounds the rotated rectangle, which has the shape of the rotated
		// bitmap's bounds when the paster's height and width match its image.
		if(facefeature.hasEyeFaceAngle()) {
			Log.d("LuanTest", "Facepp Paste Control : has face angle : " + facefeature.eyeFaceAngle);
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			float rotate = (float) (facefeature.eyeFaceAngle * 180.0F / Math.PI);
			matrix.postRotate(rotate);
			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0, 
										   pasterIn.pasterImage.getWidth(), 
										   pasterIn.pasterImage.getHeight(),
										   matrix, true);
			float pasterShiftLeft = pasterIn.shiftX * eyeSizeWidth - eyeSizeWidth / 2;
			float pasterShiftTop = pasterIn.shiftY * eyeSizeHeight - eyeSizeHeight / 2;
			float pasterShiftRight = pasterShiftLeft + pasterSizeWidth;
			float pasterShiftBottom = pasterShiftTop + pasterSizeHeight;
			RectF shiftRect = new RectF(pasterShiftLeft, pasterShiftTop, pasterShiftRight, pasterShiftBottom);
			pasterRect = this.getNearPasterCoordinate(shiftRect, new PointF(facefeature.leftEyeX,facefeature.leftEyeY), 
												 facefeature.eyeFaceAngle);
			
		}
		
		Log.d("LuanTest", "Facepp Paste Control : near left eye rect is : " + pasterRect);
		mCanvas.drawBitmap(imageOut, new Rect(0,0, imageOut.getWidth(), imageOut.getHeight()), pasterRect, null);
	}
	
	
	/**
	 * Same placement as pasteNearLeftEye, anchored on the right eye's coordinates.
	 */
	public void pasteNearRightEye(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas) {
		Bitmap imageOut = pasterIn.pasterImage;
		float pasterScale = pasterIn.height / pasterIn.width;
		float shiftScale = pasterIn.shiftScale;
		float eyeSizeWidth = (float)(facefeature.faceWidth / 4.5);
		float eyeSizeHeight = facefeature.faceHeight /9;
		float pasterSizeWidth = eyeSizeWidth * shiftScale;
		float pasterSizeHeight = eyeSizeWidth * shiftScale * pasterScale;
		
		float pasterLeft = facefeature.rightEyeX - eyeSizeWidth / 2 + pasterIn.shiftX * eyeSizeWidth;
		float pasterTop = facefeature.rightEyeY - eyeSizeHeight /2 + pasterIn.shiftY * eyeSizeHeight;
		float pasterRight = pasterLeft + pasterSizeWidth;
		float pasterBottom = pasterTop + pasterSizeHeight;
		
		RectF pasterRect = new RectF(pasterLeft, pasterTop, pasterRight, pasterBottom);
		
		if(facefeature.hasEyeFaceAngle()) {
			Log.d("LuanTest", "Facepp Paste Control : has face angle : " + facefeature.eyeFaceAngle);
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			float rotate = (float) (facefeature.eyeFaceAngle * 180.0F / Math.PI);
			matrix.postRotate(rotate);
			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0, 
										   pasterIn.pasterImage.getWidth(), 
										   pasterIn.pasterImage.getHeight(),
										   matrix, true);
			float pasterShiftLeft = pasterIn.shiftX * eyeSizeWidth - eyeSizeWidth / 2;
			float pasterShiftTop = pasterIn.shiftY * eyeSizeHeight - eyeSizeHeight / 2;
			float pasterShiftRight = pasterShiftLeft + pasterSizeWidth;
			float pasterShiftBottom = pasterShiftTop + pasterSizeHeight;
			RectF shiftRect = new RectF(pasterShiftLeft, pasterShiftTop, pasterShiftRight, pasterShiftBottom);
			pasterRect = this.getNearPasterCoordinate(shiftRect, new PointF(facefeature.rightEyeX, facefeature.rightEyeY),
													  facefeature.eyeFaceAngle);
			
		}
		
		Log.d("LuanTest", "Facepp Paste Control : near right eye rect is : " + pasterRect);
		mCanvas.drawBitmap(imageOut, new Rect(0,0, imageOut.getWidth(), imageOut.getHeight()), pasterRect, null);
	}
	
	/**
	 * Same coin flip as pasteAnyEyeByPaster, choosing between the two near-eye placements.
	 */
	public void pasteNearAnyEye(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas) {
		Random random = new Random();
		int whichEye = random.nextInt(2);
		if(whichEye==0) {
			//paste on left eye
			this.pasteNearLeftEye(facefeature, pasterIn, mCanvas);
		} else {
			//paste on right eye
			this.pasteNearRightEye(facefeature, pasterIn, mCanvas);
		}
		
	}
	
	/**
	 * Draws one paster on each cheek, both the same size: faceWidth * 0.25 * shiftScale wide, with
	 * the height from the paster's aspect ratio. Without tilt, the left cheek starts 0.15 of the
	 * face width in from the face's left edge and the right cheek 0.65 in, each faceWidth / 9
	 * below its eye. Example: faceWidth 200, faceCenterX 300, shiftScale 1 gives a face left edge
	 * of 200 and cheeks starting at x 230 and 330, each 50 wide.
	 */
	public void pasteOnCheek(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas) {
		Bitmap imageOut = pasterIn.pasterImage;
		float redCheekScale = pasterIn.height / pasterIn.width;
		float shiftScale = pasterIn.shiftScale;
		
		//default redCheek size is 0.25 scale for the face
		float redCheekSizeWidth = (float)(facefeature.faceWidth * 0.25 * shiftScale);
		float redCheekSizeHeight = (float)(facefeature.faceWidth *redCheekScale *0.25*shiftScale);
		
		float redCheekLeftLeft = (float)(facefeature.faceCenterX - facefeature.faceWidth/2 + facefeature.faceWidth*0.15);
		float redCheekLeftTop = facefeature.leftEyeY + facefeature.faceWidth/9;
		float redCheekLeftRight = redCheekLeftLeft + redCheekSizeWidth;
		float redCheekLeftBottom = redCheekLeftTop + redCheekSizeHeight;
		
		RectF redCheekLeftRect = new RectF(redCheekLeftLeft, redCheekLeftTop, 
									  redCheekLeftRight, redCheekLeftBottom);
		
		
		float redCheekRightLeft = (float)(facefeature.faceCenterX - facefeature.faceWidth/2 + facefeature.faceWidth*0.65);
		float redCheekRightTop = facefeature.rightEyeY + facefeature.faceWidth/9;
		float redCheekRightRight = redCheekRightLeft + redCheekSizeWidth;
		float redCheekRightBottom = redCheekRightTop + redCheekSizeHeight;
		RectF redCheekRightRect = new RectF(redCheekRightLeft, redCheekRightTop,
											redCheekRightRight, redCheekRightBottom);
		
		if(facefeature.hasEyeFaceAngle()) {
			Log.d("LuanTest", "Facepp Paste Control : has face angle : " + facefeature.eyeFaceAngle);
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			float rotate = (float) (facefeature.eyeFaceAngle * 180.0F / Math.PI);
			matrix.postRotate(rotate);
			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0, 
										   pasterIn.pasterImage.getWidth(), 
										   pasterIn.pasterImage.getHeight(),
										   matrix, true);
			
			// With an angle, both cheeks are placed from the midpoint between the eyes. In the face
			// frame they start 0.35 of faceWidth left and 0.15 right of it, as the unrotated cheeks
			// do from the face centre, and faceWidth / 9 down.
			float eyeCentreX = facefeature.leftEyeX / 2 + facefeature.rightEyeX / 2;
			float eyeCentreY = facefeature.leftEyeY / 2 + facefeature.rightEyeY/ 2;
			
			float leftCheekShiftLeft = (float)(-facefeature.faceWidth * 0.35);
			float leftCheekShiftTop = facefeature.faceWidth / 9;
			float leftCheekShiftRight = leftCheekShiftLeft + redCheekSizeWidth;
			float leftCheekShiftBottom = leftCheekShiftTop + redCheekSizeHeight;
			RectF leftCheekShiftRect = new RectF(leftCheekShiftLeft, leftCheekShiftTop,
												 leftCheekShiftRight, leftCheekShiftBottom);
			redCheekLeftRect = this.getNearPasterCoordinate(leftCheekShiftRect, 
															new PointF(eyeCentreX, eyeCentreY), 
															facefeature.eyeFaceAngle);
			
			float rightCheekShiftLeft = (float) (facefeature.faceWidth * 0.15);
			float rightCheekShiftTop = facefeature.faceWidth / 9;
			float rightCheekShiftRight = rightCheekShiftLeft+ redCheekSizeWidth;
			float rightCheekShiftBottom = rightCheekShiftTop + redCheekSizeHeight;
			RectF rightCheekShiftRect = new RectF(rightCheekShiftLeft, rightCheekShiftTop,
												  rightCheekShiftRight, rightCheekShiftBottom);
			redCheekRightRect = this.getNearPasterCoordinate(rightCheekShiftRect,
														  new PointF(eyeCentreX, eyeCentreY),
														  facefeature.eyeFaceAngle);
			
		}
		
		Log.d("LuanTest", "Facepp Paste Control :left cheek rect is : " + redCheekLeftRect);
		Log.d("LuanTest", "Facepp Paste Control :right cheek rect is : " + redCheekRightRect);
		// The same bitmap, rotated or not, is drawn twice, so both cheeks carry the same image and
		// orientation.
		mCanvas.drawBitmap(imageOut, new Rect(0,0, imageOut.getWidth(), imageOut.getHeight()), 
						   redCheekLeftRect, null);
		mCanvas.drawBitmap(imageOut, new Rect(0,0, imageOut.getWidth(), imageOut.getHeight()), 
				   redCheekRightRect, null);
	}
	
	/**
	 * Centres a paster on the midpoint of the two mouth corners at a width of faceWidth / 2.5, and
	 * takes tilt from mouthFaceAngle rather than the eye angle. Example: faceWidth 200 with
	 * corners at x 260 and 340 gives width 80, left edge (260 + 340 - 80) / 2 = 260 and right edge
	 * 340.
	 */
	public void pasteMouthByPaster(FaceppFace facefeature, Paster pasterIn,
								  Canvas mCanvas) {
		Bitmap imageOut = pasterIn.pasterImage;
		float pasterScale = pasterIn.height / pasterIn.width;
		if(facefeature.hasMouthFaceAngle()) {
			Log.d("LuanTest", "Facepp Paste Control : has mouth angle : " + facefeature.mouthFaceAngle);
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			float rotate = (float) (facefeature.mouthFaceAngle * 180.0F / Math.PI);
			matrix.postRotate(rotate);
			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0, 
										   pasterIn.pasterImage.getWidth(), 
										   pasterIn.pasterImage.getHeight(),
										   matrix, true);
			// As with the eyes, the ratio is read again from the rotated bitmap so the stretched
			// draw does not distort it.
			pasterScale = (float) imageOut.getHeight()/ imageOut.getWidth();
		}
		
		float pasterSizeWidth = (float)(facefeature.faceWidth / 2.5);
		float pasterSizeHeight = (float) (facefeature.faceWidth * pasterScale / 2.5);
		
		// Adding both corners and halving the sum, size included, centres the box on the corners'
		// midpoint in one step.
		float pasterLeft = (facefeature.mouthLeftX + facefeature.mouthRightX - pasterSizeWidth)/2;
		float pasterTop = (facefeature.mouthLeftY + facefeature.mouthRightY - pasterSizeHeight)/2;
		float pasterRight = pasterLeft + pasterSizeWidth;
		float pasterBottom = pasterTop + pasterSizeHeight;
		
		RectF pasterRect = new RectF(pasterLeft, pasterTop, pasterRight, pasterBottom);
		Log.d("LuanTest", "Facepp Paste Control : mouth rect is : " + pasterRect);
		mCanvas.drawBitmap(imageOut, new Rect(0,0, imageOut.getWidth(), imageOut.getHeight()), pasterRect, null);
	}
	
	/**
	 * Places a paster offset from the mouth. The mouth box is faceWidth / 3 wide and 0.15
	 * faceWidth tall; shiftX and shiftY are in units of that box, and shiftScale scales the paster
	 * width against the box width. Without tilt, x is measured from the left mouth corner.
	 * Example: faceWidth 300, mouthLeftX 250, shiftX 0.5 gives a box width of 100 and paster left
	 * 300.
	 */
	public void pasteNearMouth(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas) {
		Bitmap imageOut = pasterIn.pasterImage;
		float pasterScale = pasterIn.height / pasterIn.width;
		float shiftScale = pasterIn.shiftScale;
		float mouthSizeWidth = facefeature.faceWidth/ 3;
		float mouthSizeHeight = (float)(facefeature.faceWidth *0.45 / 3);
		float pasterSizeWidth = mouthSizeWidth * shiftScale;
		float pasterSizeHeight = mouthSizeWidth * shiftScale * pasterScale;
		
		float pasterLeft = facefeature.mouthLeftX + pasterIn.shiftX*mouthSizeWidth;
		
		
		// Starts half a box height above the corners' mean y, then moves shiftY box heights down.
		float pasterTop = (facefeature.mouthLeftY + facefeature.mouthRightY)/2 - mouthSizeHeight /2 
							+ pasterIn.shiftY*mouthSizeHeight;
		float pasterRight = pasterLeft + pasterSizeWidth;
		float pasterBottom = pasterTop + pasterSizeHeight;
		
		
		
		RectF pasterRect = new RectF(pasterLeft, pasterTop, pasterRight, pasterBottom);
		
		if(facefeature.hasMouthFaceAngle()) {
			Log.d("LuanTest", "Facepp Paste Control : has mouth angle : " + facefeature.mouthFaceAngle);
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			float rotate = (float) (facefeature.mouthFaceAngle * 180.0F / Math.PI);
			matrix.postRotate(rotate);
			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0, 
										   pasterIn.pasterImage.getWidth(), 
										   pasterIn.pasterImage.getHeight(),
										   matrix, true);
			pasterScale = (float) imageOut.getHeight()/ imageOut.getWidth();
			
			// With tilt the anchor is the mouth midpoint, and the offsets start half a box left of
			// and above it; getNearPasterCoordinate then turns them by mouthFaceAngle.
			float mouthX = (facefeature.mouthLeftX + facefeature.mouthRightX)/2;
			float mouthY = (facefeature.mouthLeftY + facefeature.mouthRightY)/2;
			
			float shiftLeft = pasterIn.shiftX * mouthSizeWidth - mouthSizeWidth /2;
			float shiftTop = pasterIn.shiftY * mouthSizeHeight - mouthSizeHeight / 2;
			float shiftRight = shiftLeft + pasterSizeWidth;
			float shiftBottom = shiftTop + pasterSizeHeight;
			
			RectF shiftRect = new RectF(shiftLeft,shiftTop, shiftRight, shiftBottom);
			
			pasterRect = this.getNearPasterCoordinate(shiftRect, new PointF(mouthX, mouthY),
													  facefeature.mouthFaceAngle);
		}
		
		Log.d("LuanTest", "Facepp Paste Control : near mouth rect is : " + pasterRect);
		mCanvas.drawBitmap(imageOut, new Rect(0,0, imageOut.getWidth(), imageOut.getHeight()), pasterRect, null);
	}
	
	/**
	 * Centres a paster a quarter of the face width wide on the nose point, with the height from
	 * the paster's aspect ratio; tilt comes from eyeFaceAngle.
	 */
	public void pasteNoseByPaster(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas) {
		Bitmap imageOut = pasterIn.pasterImage;
		float pasterScale = pasterIn.height / pasterIn.width;
		float pasterSizeWidth = facefeature.faceWidth / 4;
		float pasterSizeHeight = facefeature.faceWidth * pasterScale / 4;
		float pasterLeft = facefeature.noseX - pasterSizeWidth / 2;
		float pasterTop = facefeature.noseY - pasterSizeHeight /2;
		float pasterRight = pasterLeft + pasterSizeWidth;
		float pasterBottom = pasterTop + pasterSizeHeight;
		
		RectF pasterRect = new RectF(pasterLeft, pasterTop, pasterRight, pasterBottom);
		if(facefeature.hasEyeFaceAngle()) {
			Log.d("LuanTest", "Facepp Paste Control : has face angle : " + facefeature.eyeFaceAngle);
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			float rotate = (float) (facefeature.eyeFaceAngle * 180.0F / Math.PI);
			matrix.postRotate(rotate);
			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0, 
										   pasterIn.pasterImage.getWidth(), 
										   pasterIn.pasterImage.getHeight(),
										   matrix, true);
			// The offset rect is centred on the nose, so getNearPasterCoordinate turns it about
			// the nose itself and returns the bounds of the rotated paster, still centred there.
			float noseShiftLeft = -(pasterSizeWidth / 2);
			float noseShiftTop = -(pasterSizeHeight / 2);
			float noseShiftRight = noseShiftLeft + pasterSizeWidth;
			float noseShiftBottom = noseShiftTop + pasterSizeHeight;
			RectF noseShiftRect = new RectF(noseShiftLeft, noseShiftTop, noseShiftRight, noseShiftBottom);
			pasterRect = this.getNearPasterCoordinate(noseShiftRect, new PointF(facefeature.noseX, facefeature.noseY),
													  facefeature.eyeFaceAngle);
			
		}
		
		Log.d("LuanTest", "Facepp Paste Control : nose rect is : " + pasterRect);
		mCanvas.drawBitmap(imageOut, new Rect(0,0, imageOut.getWidth(), imageOut.getHeight()), pasterRect, null);
	}
	
	/**
	 * Draws one image loaded from a classpath resource, at its own pixel size, centred on both
	 * eyes of the first face, onto a copy of imageIn. Only faces.get(0) is used; an empty list
	 * throws IndexOutOfBoundsException.
	 */
	public Bitmap testPaste(Bitmap imageIn, ArrayList<FaceppFace> faces) {
		Bitmap eyePaster = null;
		// try-with-resources closes the stream after decoding, including when an IOException is
		// thrown.
		try (InputStream is = this.getClass().getResourceAsStream("/res/drawable/kun.png")) {
			eyePaster = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		FaceppFace face = faces.get(0);
		
		float eyePasterWidth = eyePaster.getWidth();
		float eyePasterHeight = eyePaster.getHeight();
		// Subtracting half the image size centres the unscaled image on each eye point; no
		// face-size scaling or rotation is applied.
		float leftEyeX = face.leftEyeX - eyePasterWidth / 2;
		float leftEyeY = face.leftEyeY - eyePasterHeight / 2;
		
		float rightEyeX = face.rightEyeX - eyePasterWidth / 2;
		float rightEyeY = face.rightEyeY - eyePasterHeight / 2;
		
		Bitmap imageOut = Bitmap.createBitmap(imageIn.getWidth(), imageIn.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(imageOut);
		mCanvas.drawBitmap(imageIn, 0,0,null);
		
		//paste
		mCanvas.drawBitmap(eyePaster, leftEyeX, leftEyeY, null);
		mCanvas.drawBitmap(eyePaster, rightEyeX, rightEyeY,null);
		
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		
		mCanvas.restore();
		return imageOut;
	}
}
