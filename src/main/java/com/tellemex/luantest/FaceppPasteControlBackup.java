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
 * Sticks paster bitmaps onto detected faces. Positions come from FaceppFace landmarks and scale
 * with faceWidth/faceHeight, so stickers grow and shrink with the face.
 */
public class FaceppPasteControlBackup {
	
	/**
	 * Returns a new ARGB_8888 bitmap and draws into that, not into imageIn. Every paster is
	 * applied to every face in list order, so later pasters cover earlier ones. With no faces or
	 * no pasters the result is a plain copy of imageIn.
	 */
	public Bitmap pasteIt(Bitmap imageIn, ArrayList<Paster> pastersIn, ArrayList<FaceppFace> faces){
		Log.d("LuanTest", "Facepp Paste Control : Begin!");
		
		if(isFaceChange(pastersIn)){
			//TODO :  Change Face Pipeline
		}
		
		
		//Paste pipeline
		//Prepare canvase
		Bitmap imageOut = Bitmap.createBitmap(imageIn.getWidth(), imageIn.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(imageOut);
		mCanvas.drawBitmap(imageIn, 0, 0, null);

		//For each face and each paster
		for(int i = 0; i < faces.size(); i ++){
			for(int j = 0; j < pastersIn.size(); j ++){
				// Each call draws straight onto mCanvas, so the draw order here is the stacking
				// order.
				pasteByType(imageIn, pastersIn.get(j), faces.get(i), mCanvas);
			}
		}
		
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
		
		return imageOut;
		
	}
	
	/**
	 * True if any paster has the type "faceChange". A null pasterType throws NullPointerException
	 * here, and again in the switch of pasteByType.
	 */
	public boolean isFaceChange(ArrayList<Paster> pastersIn){
		boolean isFaceChange = false;
		for(int i=0; i < pastersIn.size(); i++){
			if(pastersIn.get(i).pasterType.equals("faceChange")){
				isFaceChange = true;
				break;
			}
		}
		
		return isFaceChange;
	}
	

	
	/**
	 * Places a paster given in the face's upright frame onto the rotated image. shiftRect is the
	 * paster's offset and size relative to imageCoordinateReference, measured before rotation.
	 * angle is in radians. The reference is rotated into face coordinates, the shift is added to
	 * get corner c, and c is rotated back. The result is the axis-aligned bounding box of the
	 * rotated paster, which matches the enlarged bitmap that createBitmap returns after rotation.
	 * At angle 0 it is just the shiftRect moved by the reference: shift (-10,-5,10,5) around
	 * (100,50) gives (90,45,110,55).
	 */
	public RectF getNearPasterCoordinate(RectF shiftRect, PointF imageCoordinateReference, float angle){
		RectF gInImageRect;

		PointF referenceInFace = transToFaceCoordinate(imageCoordinateReference, angle);
		//Get G(uv) in difference coordinate, depending on c's coordinate
		float cInFaceX = referenceInFace.x + shiftRect.left;
		float cInFaceY = referenceInFace.y + shiftRect.top;
		PointF cInFace = new PointF(cInFaceX, cInFaceY);
		PointF cInImage = transToImageCoordinate(cInFace, angle);
		
		//Form the bounding rectangle of the rotated paster
		if(angle >= 0){
				float gInImageLeft = (float) (cInImage.x - shiftRect.height() * Math.sin(angle) );
				float gInImageTop = cInImage.y;
				float gInImageRight = (float) (cInImage.x + shiftRect.width() * Math.cos(angle));
				float gInImageBottom = (float) (cInImage.y + shiftRect.height() * Math.cos(angle) + shiftRect.width() * Math.sin(angle));
				gInImageRect = new RectF(gInImageLeft, gInImageTop, gInImageRight, gInImageBottom);
		}else{
			float gInImageLeft = cInImage.x;
			float gInImageTop = (float) (cInImage.y + shiftRect.width() * Math.sin(angle));
			float gInImageRight = (float) (cInImage.x + shiftRect.width() * Math.cos(angle) - shiftRect.height() * Math.sin(angle));
			float gInImageBottom = (float) (cInImage.y + shiftRect.height() * Math.cos(angle));
			gInImageRect = new RectF(gInImageLeft, gInImageTop, gInImageRight, gInImageBottom);
		}
		
		return gInImageRect;
		
	}
	
	/**
	 * Rotates a point by -angle (radians) about the origin. This is the inverse of
	 * transToImageCoordinate, so a round trip returns the point up to float rounding. Example:
	 * (1,0) at angle pi/2 becomes (0,-1).
	 */
	public PointF transToFaceCoordinate(PointF imageCoordinate, float angle){
		float inFaceX;
		float inFaceY;
		float inImageX = imageCoordinate.x;
		float inImageY = imageCoordinate.y;
		
		// Both branches use the same formula, so the sign of angle does not change the result.
		if(angle >= 0){
			inFaceX = (float) (inImageX * Math.cos(angle) + inImageY * Math.sin(angle));
			inFaceY = (float) (inImageY * Math.cos(angle) - inImageX * Math.sin(angle)) ;
		}else{
			inFaceX = (float) (inImageX * Math.cos(angle) + inImageY * Math.sin(angle));
			inFaceY = (float) (inImageY * Math.cos(angle) - inImageX * Math.sin(angle)) ;
		}

		return new PointF(inFaceX, inFaceY);
	}
	
	/**
	 * Rotates a point by +angle (radians) about the origin. Example: (0,-1) at angle pi/2 becomes
	 * (1,0).
	 */
	public PointF transToImageCoordinate(PointF faceCoordinate, float angle){
		float inImageX;
		float inImageY;
		float inFaceX = faceCoordinate.x;
		float inFaceY = faceCoordinate.y;
		
		if(angle >= 0){
			inImageX = (float) (inFaceX * Math.cos(angle) - inFaceY * Math.sin(angle));
			inImageY = (float) (inFaceY * Math.cos(angle) + inFaceX * Math.sin(angle)) ;
			//TODO: verify if the sign is true
		}else{
			inImageX = (float) (inFaceX * Math.cos(angle) - inFaceY * Math.sin(angle));
			inImageY = (float) (inFaceY * Math.cos(angle) + inFaceX * Math.sin(angle)) ;			
		}

		return new PointF(inImageX, inImageY);
	}
	
	/**
	 * Dispatches on the paster type string. "crossEye" and "faceChange" draw nothing, and an
	 * unknown type is only logged. The last log line runs for every type.
	 */
	public void pasteByType(Bitmap imageIn, Paster pasterIn, FaceppFace facefeature, Canvas mCanvas){
		
		switch (pasterIn.pasterType){
		case "leftEye":
			pasteLeftEyeByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "rightEye":
			pasteRightEyeByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "bothEye":
			pasteBothEyeByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "anyEye":
			pasteAnyEyeByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "crossEye":
			break;
		case "nearLeftEye":
			pasteNearLeftEye(facefeature, pasterIn, mCanvas);
			break;
		case "nearRightEye":
			pasteNearRightEye(facefeature, pasterIn, mCanvas);
			break;
		case "nearAnyEye":
			pasteNearAnyEye(facefeature, pasterIn, mCanvas);
			break;
		case "onCheek":
			pasteOnCheek(facefeature, pasterIn, mCanvas);
			break;
		case "mouth":
			pasteMouthByPaster(facefeature, pasterIn, mCanvas);
			break;
		case "nearMouth":
			pasteNearMouth(facefeature, pasterIn, mCanvas);
			break;
		case "nose":
			pasteNoseByPaster(facefeature, pasterIn, mCanvas);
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
	 * The sticker is faceWidth/4.5 wide. The eye sits at 1/1.8 (about 0.56) of that width from the
	 * left edge, not at the centre. Example: faceWidth 180 gives width 40 and left = leftEyeX -
	 * 22.2.
	 */
	public void pasteLeftEyeByPaster(FaceppFace facefeature, Paster eyePaster, Canvas mCanvas){
		Bitmap imageOut = eyePaster.pasterImage;
		float ratio = eyePaster.height / eyePaster.width; 
        //Apply Angle only when the angle is available
        if(facefeature.hasEyeFaceAngle()){

            //rotate left eye sticker
			Matrix matrix = new Matrix();
			// A scale of 1 leaves the matrix unchanged, so only the rotation takes effect.
			matrix.postScale(1f, 1f); //Does left eye need this?
			// Matrix.postRotate takes degrees, while eyeFaceAngle is in radians.
			float angle = (float) (facefeature.eyeFaceAngle * 180 / Math.PI);
			matrix.postRotate(angle);

			imageOut = Bitmap.createBitmap(eyePaster.pasterImage, 0, 0,
					eyePaster.pasterImage.getWidth(), eyePaster.pasterImage.getHeight(), matrix, true);
			
			// The rotated bitmap is the bounding box of the turned image, so the ratio is taken
			// from it. Example: a 200x100 sticker turned 90 degrees becomes 100x200, ratio 2.
			ratio = (float) imageOut.getHeight() / imageOut.getWidth();
		
        }
		
		//Left Eye: Specify Size of paster rectangle
		float width = (float)(facefeature.faceWidth / 4.5);
		float height = (float)(facefeature.faceWidth * ratio / 4.5);
        
        //Left Eye: Specify Paster rectangle, need care if x, y is center of paster image
        float left = (float)(facefeature.leftEyeX - width/1.8);
		float top = facefeature.leftEyeY - height / 2;
		float right = left + width;
		float bottom = top + height;
		RectF leftEyeRect = new RectF(left, top, right, bottom);

        //Now Canvas draw
        mCanvas.drawBitmap(imageOut, new Rect(0,0,imageOut.getWidth(), imageOut.getHeight()), leftEyeRect, null);
        
        return;
        
	}
	
	/**
	 * Mirrors pasteLeftEyeByPaster with the right-eye landmark, using the same 1/1.8 horizontal
	 * anchor.
	 */
	public void pasteRightEyeByPaster(FaceppFace facefeature, Paster eyePaster, Canvas mCanvas){
		Bitmap imageOut = eyePaster.pasterImage;
		float ratio = eyePaster.height / eyePaster.width; 
        //Apply Angle only when the angle is available
        if(facefeature.hasEyeFaceAngle()){

            //rotate right eye sticker
			Matrix matrix = new Matrix();
			matrix.postScale(1f, 1f); //Does right eye need this?
			float angle = (float) (facefeature.eyeFaceAngle * 180 / Math.PI);
			matrix.postRotate(angle);

			imageOut = Bitmap.createBitmap(eyePaster.pasterImage, 0, 0,
					eyePaster.pasterImage.getWidth(), eyePaster.pasterImage.getHeight(), matrix, true);
			
			ratio = (float) imageOut.getHeight() / imageOut.getWidth();
		
        }
		
		//right Eye: Specify Size of paster rectangle
		float width = (float)(facefeature.faceWidth / 4.5);
		float height = (float)(facefeature.faceWidth * ratio / 4.5);
        
        //right Eye: Specify Paster rectangle, need care if x, y is center of paster image
        float left = (float)(facefeature.rightEyeX - width / 1.8);
		float top = facefeature.rightEyeY - height / 2;
		float right = left + width;
		float bottom = top + height;
		RectF rightEyeRect = new RectF(left, top, right, bottom);

        //Now Canvas draw
        mCanvas.drawBitmap(imageOut, new Rect(0,0,imageOut.getWidth(), imageOut.getHeight()), rightEyeRect, null);
        
        return;
        
	}
	
	public void pasteBothEyeByPaster(FaceppFace facefeature, Paster eyePaster, Canvas mCanvas){
		
		pasteLeftEyeByPaster(facefeature, eyePaster, mCanvas);
		
		pasteRightEyeByPaster(facefeature, eyePaster, mCanvas);
        
        return;
        
	}
	
	/**
	 * A new Random on each call picks left or right on its own for each face, so repeated runs can
	 * differ.
	 */
	public void pasteAnyEyeByPaster(FaceppFace facefeature, Paster eyePaster, Canvas mCanvas){
		
		//NewRandomInstance
		Random random = new Random();
		
		int whichEye = random.nextInt(2);
		if(whichEye == 0){
			pasteLeftEyeByPaster(facefeature, eyePaster, mCanvas);
		}else{
			pasteRightEyeByPaster(facefeature, eyePaster, mCanvas);
		}
        
        return;
        
	}
	
	/**
	 * Draws nothing, and pasteByType never calls it.
	 */
	public void pasteCrossEye(FaceppFace facefeature, Paster eyePaster, Canvas mCanvas){
        return;
	}
	
	/**
	 * The eye box is faceWidth/4.5 by faceHeight/9. shiftX and shiftY are offsets in eye-box units
	 * from the box's top-left corner, and shiftScale scales the sticker. Example: face 180x180,
	 * shift (1,0), scale 1, ratio 1 gives a 40x20 rect at (leftEyeX+20, leftEyeY-10).
	 */
	public void pasteNearLeftEye(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas){
		Bitmap imageOut = pasterIn.pasterImage;
		float ratio = pasterIn.height / pasterIn.width;
		float pasterShiftX = pasterIn.shiftX;
		float pasterShiftY = pasterIn.shiftY;
		float pasterScale = pasterIn.shiftScale;
		
		
        //Get The Size of A Eye: Paster to be pasted !
		float eyeWidth = (float)(facefeature.faceWidth / 4.5);
		float eyeHeight = facefeature.faceHeight / 9;
		
		float pasterWidth = eyeWidth * pasterScale;
		// The height is based on the eye height, not the eye width, so ratio is applied to
		// faceHeight/9.
		float pasterHeight = eyeHeight * pasterScale * ratio;
        
        //Left Near Eye: Specify Paster rectangle, need care if x, y is center of paster image
        float left = facefeature.leftEyeX - eyeWidth/2 + pasterShiftX * eyeWidth;
		float top = facefeature.leftEyeY - eyeHeight/2 + pasterShiftY * eyeHeight;
		float right = left + pasterWidth; 
		float bottom = top + pasterHeight;
		RectF pasterRect = new RectF(left, top, right, bottom);
		
		if(facefeature.hasEyeFaceAngle()){
            //rotate left eye sticker
			//Get Reference Angle
			Matrix matrix = new Matrix();
			matrix.postScale(1f, 1f); //Does left eye need this?
			float angle = (float) (facefeature.eyeFaceAngle * 180 / Math.PI);
			matrix.postRotate(angle);

			//Rotate the image
			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0,
					pasterIn.pasterImage.getWidth(), pasterIn.pasterImage.getHeight(), matrix, true);
			
			//Calcualte the exact position of paster
			// This is the same offset as the unrotated rect, taken from the eye centre. At angle 0
			// both paths therefore give the same rect.
			float cXShift = pasterShiftX * eyeWidth - eyeWidth/2; //Magic Here !!
			float cYShift = pasterShiftY * eyeHeight - eyeHeight/2;	//Same Magic
			RectF shiftRect = new RectF(cXShift, cYShift, cXShift + pasterWidth, cYShift + pasterHeight);
			
	        //Give offset according to the face feature
			PointF leftEyeCenter = new PointF(facefeature.leftEyeX, facefeature.leftEyeY);
			pasterRect = getNearPasterCoordinate(shiftRect, leftEyeCenter, facefeature.eyeFaceAngle);
		
        }

        //Now, Start To Paste
        mCanvas.drawBitmap(imageOut, new Rect(0,0,imageOut.getWidth(), imageOut.getHeight()), pasterRect, null);
        return;
        
	}
	
	/**
	 * Same layout as pasteNearLeftEye, anchored at the right eye.
	 */
	public void pasteNearRightEye(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas){
		Bitmap imageOut = pasterIn.pasterImage;
		float ratio = pasterIn.height / pasterIn.width;
		float pasterShiftX = pasterIn.shiftX;
		float pasterShiftY = pasterIn.shiftY;
		float pasterScale = pasterIn.shiftScale;
		
		
        //Get The Size of A Eye: Paster to be pasted !
		float eyeWidth = (float)(facefeature.faceWidth / 4.5);
		float eyeHeight = facefeature.faceHeight / 9;
		
		float pasterWidth = eyeWidth * pasterScale;
		float pasterHeight = eyeHeight * pasterScale * ratio;
        
        //Right Near Eye: Specify Paster rectangle, need care if x, y is center of paster image
        float left = facefeature.rightEyeX - eyeWidth/2 + pasterShiftX * eyeWidth;
		float top = facefeature.rightEyeY - eyeHeight/2 + pasterShiftY * eyeHeight;
		float right = left + pasterWidth; 
		float bottom = top + pasterHeight;
		RectF pasterRect = new RectF(left, top, right, bottom);
		
		if(facefeature.hasEyeFaceAngle()){
            //rotate right eye sticker
			//Get Reference Angle
			Matrix matrix = new Matrix();
			matrix.postScale(1f, 1f); //Does right eye need this?
			float angle = (float) (facefeature.eyeFaceAngle * 180 / Math.PI);
			matrix.postRotate(angle);

			//Rotate the image
			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0,
					pasterIn.pasterImage.getWidth(), pasterIn.pasterImage.getHeight(), matrix, true);
			
			//Calcualte the exact position of paster
			float cXShift = pasterShiftX * eyeWidth - eyeWidth/2; //Magic Here !!
			float cYShift = pasterShiftY * eyeHeight - eyeHeight/2;	//Same Magic
			RectF shiftRect = new RectF(cXShift, cYShift, cXShift + pasterWidth, cYShift + pasterHeight);
			
	        //Give offset according to the face feature
			PointF rightEyeCenter = new PointF(facefeature.rightEyeX, facefeature.rightEyeY);
			pasterRect = getNearPasterCoordinate(shiftRect, rightEyeCenter, facefeature.eyeFaceAngle);
		
        }

        //Now, Start To Paste
        mCanvas.drawBitmap(imageOut, new Rect(0,0,imageOut.getWidth(), imageOut.getHeight()), pasterRect, null);
        return;
        
	}
	
	/**
	 * Picks one eye at random with a fresh Random, as pasteAnyEyeByPaster does.
	 */
	public void pasteNearAnyEye(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas){
		Random random = new Random();
		
		int whichEye = random.nextInt(2);
		if(whichEye == 0){
			pasteNearLeftEye(facefeature, pasterIn, mCanvas);
		}else{
			pasteNearRightEye(facefeature, pasterIn, mCanvas);
		}
		return;
		
	}
	
	/**
	 * Draws the same bitmap on both cheeks, so the right-cheek sticker is not mirrored. Unrotated,
	 * the cheeks start 0.15 and 0.65 of faceWidth from the face's left edge, faceWidth/9 below
	 * each eye, and are 0.25*faceWidth*scale wide. Example: faceWidth 200 and scale 1 give a width
	 * of 50.
	 */
	public void pasteOnCheek(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas){

		Bitmap imageOut = pasterIn.pasterImage; 
		
		//Initialize
		float ratio = pasterIn.height / pasterIn.width;
		float scale = pasterIn.shiftScale;
		
		//Left Red Cheek: Size
		float width = (float)(facefeature.faceWidth * 0.25 * scale);
		float height = (float)(facefeature.faceWidth * ratio * 0.25 * scale);
		
		//Left Red Cheek: Form Paster Retangle
		float left = (float) (facefeature.faceCenterX - facefeature.faceWidth/2 + facefeature.faceWidth * 0.15);
		float top = facefeature.leftEyeY + facefeature.faceWidth/9;
		float right = left + width;
		float bottom = top + height;
		RectF redCheekLeftRect = new RectF(left, top, right, bottom);

		//Right Red Cheek, Form Paster Retangle
		float left1 = (float) (facefeature.faceCenterX - facefeature.faceWidth/2 + facefeature.faceWidth * 0.65);
		float top1 = facefeature.rightEyeY + facefeature.faceWidth/9;
		float right1 = left1 + width;
		float bottom1 = top1 + height;
		RectF redCheekRightRect = new RectF(left1, top1, right1, bottom1);
		
		//Prepare Bitmap To DrawBitmap
		if(facefeature.hasEyeFaceAngle()){
			
            //rotate cheek sticker
			//Get Reference Angle
			Matrix matrix = new Matrix();
			matrix.postScale(1f, 1f); //Does cheek need this?
			float angle = (float) (facefeature.eyeFaceAngle * 180 / Math.PI);
			matrix.postRotate(angle);

			//Rotate the image
			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0,
					pasterIn.pasterImage.getWidth(), pasterIn.pasterImage.getHeight(), matrix, true);
			
			//Left Red Cheek, Get Rotate-Changed Paster Retangle !!
			float centerX = facefeature.leftEyeX/2 + facefeature.rightEyeX/2;
			float centerY = facefeature.leftEyeY/2 + facefeature.rightEyeY/2;
			float leftShift = (float) (-facefeature.faceWidth * 0.35);
			float topShift = facefeature.faceWidth/9;
			float rightShift = leftShift + width;
			float bottomShift = topShift + height;
			RectF shiftRect = new RectF(leftShift, topShift, rightShift, bottomShift);
			//Give offset according to the face feature
			PointF eyeCenter = new PointF(centerX, centerY);
			redCheekLeftRect = getNearPasterCoordinate(shiftRect, eyeCenter, facefeature.eyeFaceAngle);
		
			//Right Red Cheek, Get Rotate-Changed Paster Retangle !!
			float leftShift1 = (float) (facefeature.faceWidth * 0.15);
			float topShift1 = facefeature.faceWidth/9;
			float rightShift1 = leftShift1 + width;
			float bottomShift1 = topShift1 + height;
			RectF shiftRect1 = new RectF(leftShift1, topShift1, rightShift1, bottomShift1);
			//Give offset according to the face feature
			redCheekRightRect = getNearPasterCoordinate(shiftRect1, eyeCenter, facefeature.eyeFaceAngle);
        }

        mCanvas.drawBitmap(imageOut, new Rect(0,0,imageOut.getWidth(), imageOut.getHeight()), redCheekLeftRect, null);
        mCanvas.drawBitmap(imageOut, new Rect(0,0,imageOut.getWidth(), imageOut.getHeight()), redCheekRightRect, null);
        return;
        
	}
	
	/**
	 * Centres the sticker on the midpoint of the mouth corners, with a width of faceWidth/2.5.
	 * Example: corners (100,200) and (160,204), faceWidth 200, ratio 0.5 give the rect
	 * (90,182)-(170,222).
	 */
	public void pasteMouthByPaster(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas){
		Bitmap imageOut = pasterIn.pasterImage;
		float ratio = pasterIn.height / pasterIn.width; 
        //Apply Angle only when the angle is available
        if(facefeature.hasMouthFaceAngle()){

            //rotate mouth sticker
			Matrix matrix = new Matrix();
			matrix.postScale(1f, 1f); //Does mouth need this?
			float angle = (float) (facefeature.mouthFaceAngle * 180 / Math.PI);
			matrix.postRotate(angle);

			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0,
					pasterIn.pasterImage.getWidth(), pasterIn.pasterImage.getHeight(), matrix, true);
			
			ratio = (float) imageOut.getHeight() / imageOut.getWidth();
		
        }
		
		//Mouth: Specify Size of paster rectangle
		float width = (float)(facefeature.faceWidth / 2.5);
		float height = (float)(facefeature.faceWidth * ratio / 2.5);
        
        //Mouth: Specify Paster rectangle, centered between the mouth corners
        float left = (facefeature.mouthLeftX + facefeature.mouthRightX - width)/2;
		float top = (facefeature.mouthLeftY + facefeature.mouthRightY - height)/2;
		float right = left + width;
		float bottom = top + height;
		RectF mouthRect = new RectF(left, top, right, bottom);

        //Now Canvas draw
        mCanvas.drawBitmap(imageOut, new Rect(0,0,imageOut.getWidth(), imageOut.getHeight()), mouthRect, null);
        
        return;
        
	}
	
	/**
	 * The mouth box is faceWidth/3 wide and 0.45 of that high. shiftX is measured from mouthLeftX
	 * in mouth widths, and shiftY from the corner midpoint in mouth heights.
	 */
	public void pasteNearMouth(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas){
		//NearMouth 
		Bitmap imageOut = pasterIn.pasterImage;
		float ratio = pasterIn.height / pasterIn.width;
		float pasterShiftX = pasterIn.shiftX;
		float pasterShiftY = pasterIn.shiftY;
		float pasterScale = pasterIn.shiftScale;
		
		
        //Get The Size of Mouth: Base on width of mouth = 1/3 of facef width
		float mouthWidth = facefeature.faceWidth / 3;
		float mouthHeight = (float)(facefeature.faceWidth * 0.45 / 3);
		
		float pasterWidth = mouthWidth * pasterScale;
		float pasterHeight = mouthWidth * pasterScale * ratio;
        
        //Near Mouth: Specify Paster rectangle, need care if x, y is center of paster image
        float left = facefeature.mouthLeftX + pasterShiftX * mouthWidth;
		float top = (facefeature.mouthLeftY + facefeature.mouthRightY)/2 - mouthHeight/2 + pasterShiftY * mouthHeight;
		float right = left + pasterWidth; 
		float bottom = top + pasterHeight;
		RectF pasterRect = new RectF(left, top, right, bottom);
		
		if(facefeature.hasMouthFaceAngle()){
            //rotate mouth sticker
			//Get Reference Angle
			Matrix matrix = new Matrix();
			matrix.postScale(1f, 1f); //Does mouth need this?
			float angle = (float) (facefeature.mouthFaceAngle * 180 / Math.PI);
			matrix.postRotate(angle);

			//Rotate the image
			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0,
					pasterIn.pasterImage.getWidth(), pasterIn.pasterImage.getHeight(), matrix, true);
			
			ratio = (float) imageOut.getHeight() / imageOut.getWidth();
			
			//Calcualte the exact position of paster
			float mouthX = (facefeature.mouthLeftX + facefeature.mouthRightX)/2;
			float mouthY = (facefeature.mouthLeftY + facefeature.mouthRightY)/2;
			
			float cXShift = pasterShiftX * mouthWidth - mouthWidth/2; //Magic Here !!
			float cYShift = pasterShiftY * mouthHeight - mouthHeight/2;	//Same Magic
			RectF shiftRect = new RectF(cXShift, cYShift, cXShift + pasterWidth, cYShift + pasterHeight);
			
	        //Give offset according to the face feature
			PointF mouthCenter = new PointF(mouthX, mouthY);
			pasterRect = getNearPasterCoordinate(shiftRect, mouthCenter, facefeature.mouthFaceAngle);
		
        }

        //Now, Start To Paste
        mCanvas.drawBitmap(imageOut, new Rect(0,0,imageOut.getWidth(), imageOut.getHeight()), pasterRect, null);
        return;

	}
	
	/**
	 * Turns the nose sticker by the eye angle, because no nose angle is used. The sticker is
	 * faceWidth/4 wide and centred on the nose.
	 */
	public void pasteNoseByPaster(FaceppFace facefeature, Paster pasterIn, Canvas mCanvas){
		Bitmap imageOut = pasterIn.pasterImage;
		float ratio = pasterIn.height / pasterIn.width; 
		//Nose: Specify Size of paster rectangle
		float width = facefeature.faceWidth / 4;
		float height = facefeature.faceWidth * ratio / 4;
        
        //Nose: Specify Paster rectangle, centered on the nose
        float left = facefeature.noseX - width/2;
		float top = facefeature.noseY - height/2;
		float right = left + width;
		float bottom = top + height;
		RectF noseRect = new RectF(left, top, right, bottom);
		
        //Apply Angle only when the angle is available
        if(facefeature.hasEyeFaceAngle()){

            //rotate nose sticker
			Matrix matrix = new Matrix();
			matrix.postScale(1f, 1f); //Does nose need this?
			float angle = (float) (facefeature.eyeFaceAngle * 180 / Math.PI);
			matrix.postRotate(angle);

			imageOut = Bitmap.createBitmap(pasterIn.pasterImage, 0, 0,
					pasterIn.pasterImage.getWidth(), pasterIn.pasterImage.getHeight(), matrix, true);
			
			//Get New Retangle Instead !!

			//Calcualte the exact position of paster
			// The offset of minus half the size keeps the sticker centred on the nose, so at angle
			// 0 the result equals the unrotated rect.
			float cXShift = - width/2;
			float cYShift = - height/2;
			RectF shiftRect = new RectF(cXShift, cYShift, cXShift + width, cYShift + height);
			//Give offset according to the nose position
			noseRect = getNearPasterCoordinate(shiftRect, new PointF(facefeature.noseX, facefeature.noseY), facefeature.eyeFaceAngle);
        }

        //Now Canvas draw
        mCanvas.drawBitmap(imageOut, new Rect(0,0,imageOut.getWidth(), imageOut.getHeight()), noseRect, null);
        
        return;
		
	}
	 
	/**
	 * Draws one image at its natural pixel size, centred on both eyes of the first face only. An
	 * empty faces list throws. decodeStream returns null when the resource cannot be read, and
	 * getWidth then throws.
	 */
	public Bitmap testPaste(Bitmap imageIn, ArrayList<FaceppFace> faces){
		Bitmap eyePaster = null;
		Bitmap imageOut;
		
		//Read from resource file
		try (InputStream is = this.getClass().getResourceAsStream("/res/drawable/kun.png")) {
			eyePaster = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		FaceppFace face;
		face = faces.get(0);
		
		//Eye paster
		float eyePasterWidth = eyePaster.getWidth();
		float eyePasterHeight = eyePaster.getHeight();
		float leftEyeX = face.leftEyeX - eyePasterWidth/2;
		float leftEyeY = face.leftEyeY - eyePasterHeight/2;
		float rightEyeX = face.rightEyeX - eyePasterWidth/2;
		float rightEyeY = face.rightEyeY - eyePasterHeight/2;
        
		imageOut = Bitmap.createBitmap(imageIn.getWidth(), imageIn.getHeight(), Bitmap.Config.ARGB_8888);
		
		
		Canvas mCanvas = new Canvas(imageOut);

		mCanvas.drawBitmap(imageIn, 0, 0, null);
		
		mCanvas.drawBitmap(eyePaster, leftEyeX, leftEyeY, null);
		
		mCanvas.drawBitmap(eyePaster, rightEyeX, rightEyeY, null);
        
        mCanvas.save(Canvas.ALL_SAVE_FLAG);
        mCanvas.restore();
        
        
		return imageOut;
	}
}
