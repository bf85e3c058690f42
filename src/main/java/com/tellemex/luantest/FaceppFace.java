/*
 * Converts one face record from a JSON reply, whose positions are percentages of the image, into
 * pixel coordinates, then derives eye and mouth tilt angles in radians. Callers run init first;
 * both tilt checks read the angles it stored and report a tilt beyond 5 degrees.
 */
package com.tellemex.luantest;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceppFace {

	public float faceWidth;
	public float faceHeight;
	public float faceCenterX;
	public float faceCenterY;
	public float leftEyeX;
	public float leftEyeY;
	public float rightEyeX;
	public float rightEyeY;
	public float mouthLeftX;
	public float mouthLeftY;
	public float mouthRightX;
	public float mouthRightY;
	public float noseX;
	public float noseY;
	public float eyeFaceAngle;
	public float mouthFaceAngle;

	public void init (JSONObject _faceData, int imageWidth, int imageHeight) {
		// Every key is read before any field is written, so a missing key leaves all fields
		// unchanged; the JSONException is only printed.
		try {
			float wp = (float)_faceData.getJSONObject("position").getDouble("width");
			float hp = (float)_faceData.getJSONObject("position").getDouble("height");
			float centerX = (float)_faceData.getJSONObject("position").getJSONObject("center").getDouble("x");
			float centerY = (float)_faceData.getJSONObject("position").getJSONObject("center").getDouble("y");
			float lex = (float)_faceData.getJSONObject("position").getJSONObject("eye_left").getDouble("x");
			float ley = (float)_faceData.getJSONObject("position").getJSONObject("eye_left").getDouble("y");
			float rex = (float)_faceData.getJSONObject("position").getJSONObject("eye_right").getDouble("x");
			float rey = (float)_faceData.getJSONObject("position").getJSONObject("eye_right").getDouble("y");
			float mlx = (float)_faceData.getJSONObject("position").getJSONObject("mouth_left").getDouble("x");
			float mly = (float)_faceData.getJSONObject("position").getJSONObject("mouth_left").getDouble("y");
			float mrx = (float)_faceData.getJSONObject("position").getJSONObject("mouth_right").getDouble("x");
			float mry = (float)_faceData.getJSONObject("position").getJSONObject("mouth_right").getDouble("y");
			float nx = (float)_faceData.getJSONObject("position").getJSONObject("nose").getDouble("x");
			float ny = (float)_faceData.getJSONObject("position").getJSONObject("nose").getDouble("y");

			// Each percentage is scaled by the matching image side, x by width and y by height: 25
			// on an 800 px wide image gives 25*800/100 = 200 px.
			faceWidth = wp*imageWidth/100;
			faceHeight = hp*imageHeight/100;
			faceCenterX = centerX*imageWidth/100;
			faceCenterY = centerY*imageHeight/100;
			leftEyeX = lex*imageWidth/100;
			leftEyeY = ley*imageHeight/100;
			rightEyeX = rex*imageWidth/100;
			rightEyeY = rey*imageHeight/100;
			mouthLeftX = mlx*imageWidth/100;
			mouthLeftY = mly*imageHeight/100;
			mouthRightX = mrx*imageWidth/100;
			mouthRightY = mry*imageHeight/100;
			noseX = nx*imageWidth/100;
			noseY = ny*imageHeight/100;

			// Tilt is atan of rise over run from left to right eye, in the range -π/2 to π/2: eyes
			// at (100,200) and (200,210) give slope 0.1 and about 0.0997 rad. Equal x values
			// divide by zero in float, so atan yields ±π/2 or NaN.
			double slope = (rightEyeY - leftEyeY)/(rightEyeX - leftEyeX);
			eyeFaceAngle = (float)Math.atan(slope);
			slope = (mouthRightY - mouthLeftY)/(mouthRightX - mouthLeftX);
			mouthFaceAngle = (float)Math.atan(slope);

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public boolean hasEyeFaceAngle () {
		// π/36 is 5 degrees; only angles strictly beyond ±5° return true, so exactly 5° or NaN
		// gives false.
		if (eyeFaceAngle > Math.PI / 36 || eyeFaceAngle < -Math.PI / 36)
			return true;
		else
			return false;
	}

	public boolean hasMouthFaceAngle () {
		if (mouthFaceAngle > Math.PI / 36 || mouthFaceAngle < -Math.PI / 36)
			return true;
		else
			return false;
	}

}
