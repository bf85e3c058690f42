/*
 * Robolectric tests for turning face++ style records into FaceppFace values and for drawing
 * pasters with FaceppPasteControl and FaceppPasteControlBackup. Helpers build a JSON record in
 * percent units, turn it into a face on a 400 by 400 image, and make solid-colour pasters and
 * white canvases. Each test then calls pasteIt or testPaste and reads single pixels of the
 * returned bitmap. Every paster is one flat colour drawn on white, so a pixel reads the paster's
 * colour only where something was drawn. Probing a few points inside and just outside each
 * expected box therefore checks where the paster was placed.
 */
package com.tellemex.luantest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Bitmap and Canvas hold real pixel data, which the getPixel and sameAs
 * checks below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceppTest {
	/**
	 * The order fixes which pair of record values goes to which landmark: center comes first and
	 * nose last.
	 */
	private static final String[] POINTS = {"center", "eye_left", "eye_right", "mouth_left", "mouth_right", "nose"};
	/**
	 * This is the colour that assertKunOnEyes expects wherever testPaste drew its image.
	 */
	private static final int KUN = Color.MAGENTA;

	/** A face++ record: face width and height, then x, y percents of each of POINTS in turn. */
	private static JSONObject record(double... values) throws Exception {
		JSONObject position = new JSONObject().put("width", values[0]).put("height", values[1]);
		// Point i reads values 2+2i and 3+2i, so the nose (i = 5) reads values 12 and 13, and
		// every record needs exactly 14 numbers.
		for (int i = 0; i < POINTS.length; i++) {
			position.put(POINTS[i], new JSONObject().put("x", values[2 + 2 * i]).put("y", values[3 + 2 * i]));
		}
		// The landmarks sit under "position", which is the object a test removes a key from to
		// simulate a missing landmark.
		return new JSONObject().put("position", position);
	}

	/** On a 400x400 image: face 100 wide at (140,140), eyes (100,120) and (180,120), mouth 112 to 168 at y 180, nose (140,152). */
	private static FaceppFace levelFace(double shift) throws Exception {
		FaceppFace face = new FaceppFace();
		// The shift is added to every landmark percent but not to the size, so a shift of 40 moves
		// each point by 40% of 400 = 160 px while the face stays 100 px wide; levelFace(40) then
		// has its left eye at (260,280).
		face.init(record(25, 25, 35 + shift, 35 + shift, 25 + shift, 30 + shift, 45 + shift, 30 + shift,
				28 + shift, 45 + shift, 42 + shift, 45 + shift, 35 + shift, 38 + shift), 400, 400);
		return face;
	}

	private static Paster paster(String type, int color, int width, int height, float shiftX) {
		// The whole bitmap is filled with one colour, so any pixel it covers reads exactly that
		// colour; shiftScale is fixed at 1 and shiftX comes from the caller.
		Paster paster = new Paster();
		paster.pasterType = type;
		paster.pasterImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		paster.pasterImage.eraseColor(color);
		paster.width = width;
		paster.height = height;
		paster.shiftScale = 1;
		paster.shiftX = shiftX;
		return paster;
	}

	private static Bitmap white() {
		// The 400 by 400 size matches the image size that levelFace's percents are scaled by.
		Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.WHITE);
		return image;
	}

	private static ArrayList<FaceppFace> faces(FaceppFace... faces) {
		return new ArrayList<FaceppFace>(Arrays.asList(faces));
	}

	@Test
	public void initTurnsPercentsIntoPixelsAndAnglesAndKeepsFieldsOnAMissingKey() throws Exception {
		FaceppFace face = new FaceppFace();
		// Width 25% of 400 and height 50% of 200 both give 100 px. x percents scale by 400 and y
		// percents by 200, so eye_left (40,40) becomes (160,80) and mouth_right (55,60) becomes
		// (220,120).
		face.init(record(25, 50, 50, 50, 40, 40, 60, 40, 45, 60, 55, 60, 50, 50), 400, 200);
		assertEquals(100, face.faceWidth, 0.001);
		assertEquals(100, face.faceHeight, 0.001);
		assertEquals(160, face.leftEyeX, 0.001);
		assertEquals(80, face.leftEyeY, 0.001);
		assertEquals(220, face.mouthRightX, 0.001);
		assertEquals(120, face.mouthRightY, 0.001);
		assertEquals(100, face.noseY, 0.001);
		// The eyes and the mouth corners are level, so no angle is reported.
		assertFalse(face.hasEyeFaceAngle());
		assertFalse(face.hasMouthFaceAngle());

		// Right eye 8 px lower over 80 px: about 5.7 degrees; the mouth's right corner 8 px higher.
		face.init(record(25, 50, 50, 50, 40, 40, 60, 44, 45, 60, 55, 56, 50, 50), 400, 200);
		assertEquals(Math.atan(0.1), face.eyeFaceAngle, 0.0001);
		assertTrue(face.hasEyeFaceAngle());
		assertEquals(-Math.atan(0.2), face.mouthFaceAngle, 0.0001);
		assertTrue(face.hasMouthFaceAngle());

		JSONObject noNose = record(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
		noNose.getJSONObject("position").remove("nose");
		// Without the nose, init changes nothing: the width stays 100 rather than becoming 10% of
		// 400 = 40, and the angle stays atan(0.1).
		face.init(noNose, 400, 200);
		assertEquals(100, face.faceWidth, 0.001);
		assertEquals(160, face.leftEyeX, 0.001);
		assertEquals(Math.atan(0.1), face.eyeFaceAngle, 0.0001);
	}

	@Test
	public void pasteItDrawsEachPasterOnEachFaceOnACopy() throws Exception {
		Bitmap image = white();
		ArrayList<Paster> pasters = new ArrayList<Paster>(Arrays.asList(
				paster("leftEye", Color.RED, 20, 10, 0), paster("nose", Color.BLUE, 10, 10, 0)));
		// Two faces are passed in, so each paster must appear once on each face.
		Bitmap out = new FaceppPasteControl().pasteIt(image, pasters, faces(levelFace(0), levelFace(40)));

		assertEquals(Bitmap.Config.ARGB_8888, out.getConfig());
		// The input image is still white at the left eye, so pasteIt drew on a copy.
		assertEquals(Color.WHITE, image.getPixel(100, 120));
		for (int shift : new int[] {0, 160}) {
			assertEquals(Color.RED, out.getPixel(100 + shift, 120 + shift));
			// A leftEye paster covers only the left eye, not the right one.
			assertEquals(Color.WHITE, out.getPixel(180 + shift, 120 + shift));
			assertEquals(Color.BLUE, out.getPixel(140 + shift, 152 + shift));
		}
	}

	@Test
	public void eachPasterTypeLandsWhereItsRulePutsIt() throws Exception {
		// type, the points that take the paster's colour, the points that stay white
		Object[][] cases = {
			{"rightEye", new int[] {180, 120}, new int[] {100, 120}},
			{"bothEye", new int[] {100, 120, 180, 120}, new int[] {}},
			{"nearLeftEye", new int[] {120, 120}, new int[] {95, 120, 200, 120}},
			{"nearRightEye", new int[] {200, 120}, new int[] {175, 120, 120, 120}},
			{"onCheek", new int[] {115, 140, 165, 140}, new int[] {140, 140}},
			{"mouth", new int[] {140, 180}, new int[] {140, 155}},
			{"nearMouth", new int[] {160, 180}, new int[] {130, 180}},
		};
		FaceppPasteControl control = new FaceppPasteControl();
		// With shiftX 1, the near-eye and near-mouth cases expect the paster 20 px right of their
		// point: 120 for the left eye at 100, 200 for the right eye at 180, and 160 for the mouth
		// centre at 140. The white points on either side rule out the unshifted spot.
		for (Object[] c : cases) {
			Bitmap out = control.pasteIt(white(), new ArrayList<Paster>(Arrays.asList(paster((String) c[0], Color.RED, 10, 10, 1))),
					faces(levelFace(0)));
			// k = 1 holds points that must be red and k = 2 points that must stay white; the
			// message names the type and point so a failure shows which case broke.
			for (int k = 1; k <= 2; k++) {
				int[] points = (int[]) c[k];
				for (int i = 0; i < points.length; i += 2) {
					assertEquals(c[0] + " at " + points[i] + "," + points[i + 1], k == 1 ? Color.RED : Color.WHITE,
							out.getPixel(points[i], points[i + 1]));
				}
			}
		}

		Bitmap anyEye = control.pasteIt(white(), new ArrayList<Paster>(Arrays.asList(paster("anyEye", Color.RED, 10, 10, 0))),
				faces(levelFace(0)));
		// Exactly one eye is red; either eye passes.
		assertTrue((anyEye.getPixel(100, 120) == Color.RED) != (anyEye.getPixel(180, 120) == Color.RED));
	}

	@Test
	public void aTiltedFaceGetsTheTurnedPasterInTheRotatedBox() throws Exception {
		FaceppFace face = new FaceppFace();
		// 200 px wide; eyes (100,100) and (180,140), about 26.6 degrees; nose (160,200).
		face.init(record(50, 50, 35, 35, 25, 25, 45, 35, 28, 45, 42, 45, 40, 50), 400, 400);
		FaceppPasteControl control = new FaceppPasteControl();
		Bitmap out = control.pasteIt(white(), new ArrayList<Paster>(Arrays.asList(paster("nose", Color.GREEN, 40, 20, 0))),
				faces(face));

		// A 50 by 25 box centred on the origin is turned by the eye angle and moved to the nose.
		// Its axis-aligned bounds are 50cos + 25sin wide, about 44.7 + 11.2 = 55.9.
		RectF box = control.getNearPasterCoordinate(new RectF(-25, -12.5f, 25, 12.5f), new PointF(160, 200), face.eyeFaceAngle);
		assertEquals(160, box.centerX(), 0.01);
		assertEquals(200, box.centerY(), 0.01);
		assertEquals(50 * Math.cos(face.eyeFaceAngle) + 25 * Math.sin(face.eyeFaceAngle), box.width(), 0.01);
		assertEquals(Color.GREEN, out.getPixel(160, 200));
		// A turned paster leaves the corners of its box empty.
		assertEquals(Color.WHITE, out.getPixel((int) box.left + 2, (int) box.top + 2));
		assertEquals(Color.WHITE, out.getPixel((int) box.right - 2, (int) box.bottom - 2));
		// Two pixels past the right edge of the box, nothing was drawn.
		assertEquals(Color.WHITE, out.getPixel((int) box.right + 2, 200));
	}

	@Test
	public void aTiltedFaceGetsItsCheeksWhereTheLevelRuleLeavesThem() throws Exception {
		FaceppFace face = new FaceppFace();
		// levelFace(0) with eyes (100,116) and (180,124), about 5.7 degrees: the cheeks stay near x 115 and 165.
		face.init(record(25, 25, 35, 35, 25, 29, 45, 31, 28, 45, 42, 45, 35, 38), 400, 400);
		ArrayList<Paster> pasters = new ArrayList<Paster>(Arrays.asList(paster("onCheek", Color.RED, 10, 10, 0)));
		// Both controls must meet the same expectations.
		for (Bitmap out : new Bitmap[] {new FaceppPasteControl().pasteIt(white(), pasters, faces(face)),
				new FaceppPasteControlBackup().pasteIt(white(), pasters, faces(face))}) {
			assertEquals(Color.RED, out.getPixel(115, 141));
			// The right cheek sits lower (y 146) than the left one (y 141), following the tilt.
			assertEquals(Color.RED, out.getPixel(165, 146));
			assertEquals(Color.WHITE, out.getPixel(140, 141));
			assertEquals(Color.WHITE, out.getPixel(190, 148));
		}
	}

	@Test
	public void crossEyeFaceChangeAndUnknownTypesDrawNothing() throws Exception {
		Bitmap image = white();
		ArrayList<Paster> pasters = new ArrayList<Paster>(Arrays.asList(paster("crossEye", Color.RED, 10, 10, 0),
				paster("faceChange", Color.RED, 10, 10, 0), paster("ear", Color.RED, 10, 10, 0)));
		// sameAs compares pixels, so the output equals the untouched input and none of the three
		// types drew anything.
		assertTrue(new FaceppPasteControl().pasteIt(image, pasters, faces(levelFace(0))).sameAs(image));
	}

	@Test
	public void testPasteCentresKunOnBothEyesOfTheFirstFace() throws Exception {
		// Only the first of the two faces should get the image; the final check in assertKunOnEyes
		// covers the second face.
		Bitmap out = new FaceppPasteControl().testPaste(white(), faces(levelFace(0), levelFace(40)));
		assertKunOnEyes(out);
	}

	@Test
	public void backupControlPastesAndTestPastesThroughItsOwnCode() throws Exception {
		FaceppPasteControlBackup backup = new FaceppPasteControlBackup();
		Bitmap out = backup.pasteIt(white(), new ArrayList<Paster>(Arrays.asList(paster("bothEye", Color.RED, 20, 10, 0))),
				faces(levelFace(0)));
		assertEquals(Color.RED, out.getPixel(100, 120));
		assertEquals(Color.RED, out.getPixel(180, 120));
		// bothEye leaves the nose white.
		assertEquals(Color.WHITE, out.getPixel(140, 152));
		assertKunOnEyes(backup.testPaste(white(), faces(levelFace(0))));
	}

	/** kun.png is 16 px square: it covers 8 px left and up of each eye and 7 right and down. */
	private static void assertKunOnEyes(Bitmap out) {
		// Each eye is covered from eyeX-8 to eyeX+7 and from y 112 to 127. The white pixels at
		// eyeX-9 and eyeX+8 pin the exact edges.
		for (int eyeX : new int[] {100, 180}) {
			assertEquals(KUN, out.getPixel(eyeX - 8, 112));
			assertEquals(KUN, out.getPixel(eyeX + 7, 127));
			assertEquals(Color.WHITE, out.getPixel(eyeX - 9, 120));
			assertEquals(Color.WHITE, out.getPixel(eyeX + 8, 120));
		}
		// (260,280) is the left eye of levelFace(40); staying white shows that the second face got
		// nothing.
		assertEquals(Color.WHITE, out.getPixel(260, 280));
	}
}
