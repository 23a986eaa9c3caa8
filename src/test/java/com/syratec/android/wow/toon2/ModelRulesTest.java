/*
 * Feeds hand-built little-endian records through the model reading classes and checks the numbers
 * they yield. These are fixed-point vertex positions, bone weights, flipped texture coordinates,
 * one vertex skinned by an animated bone, animation time in loops and one-shots, and the index
 * range of a background cylinder. le packs the values and opens them with the same
 * ModelLoader.open the model files go through.
 */
package com.syratec.android.wow.toon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.syratec.android.common.opengl.TexturedCylinder;
import com.syratec.android.common.opengl.V;
import com.syratec.stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class ModelRulesTest {

	/** Little-endian record of ints, floats and bytes, read as the model files are. */
	static DataInput le(Object... values) throws Exception {
		// 512 bytes holds the longest record here; Float takes 4 bytes, Byte 1, and anything else
		// is written as a 4-byte int.
		ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		for (Object v : values) {
			if (v instanceof Float)
				b.putFloat((Float) v);
			else if (v instanceof Byte)
				b.put((Byte) v);
			else
				b.putInt((Integer) v);
		}
		// Only the bytes written, up to position, are readable.
		return ModelLoader.open(new ByteArrayInputStream(b.array(), 0, b.position()));
	}

	@Test
	public void vertexRecordGivesPositionBoneWeightAndFlippedTextureCoordinate() throws Exception {
		// position, normal, bones 2,0,0,0, weights 255,0,0,0, normal again, uv
		DataInput in = le(1f, 2f, -3f, 0f, 0f, 1f, 2, 255, 0f, 0f, 1f, .25f, .75f);
		VertexList positions = new VertexList(1);
		positions.load(in);
		VertexWeight weight = new VertexWeight();
		weight.readWeights(in);
		VertexTexCoord[] uv = { new VertexTexCoord() };
		uv[0].readTextureCoord(in);
		int[] xyz = new int[3];
		positions.saveTo(xyz);
		// Positions are 16.16 fixed point: 1f becomes 65536 and -3f becomes -196608. A weight byte
		// of 255 becomes 65536, a full weight, and one bone has influence.
		assertEquals("[65536, 131072, -196608] 2 65536 1", Arrays.toString(xyz) + " " + weight.bones[0] + " "
				+ weight.weights[0] + " " + weight.influenceCount);
		FloatBuffer texture = VertexTexCoord.getTextureBuffer(uv);
		assertEquals(.25f, texture.get(0), 0);
		// The second coordinate is flipped: 1 - 0.75 = 0.25.
		assertEquals(.25f, texture.get(1), 0);
	}

	@Test
	public void skinningTurnsThenScalesVertexByItsBone() throws Exception {
		Model model = new Model();
		Bone bone = new Bone(model, 0);
		bone.load(le(-1, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f));
		// no translation; a quarter turn about z (applied transposed); scale 2
		Animation anim = new Animation(1);
		float h = (float) Math.sqrt(.5);
		anim.read(le((byte) 0, 0, 0, 0, (byte) 1, 1, 0, 0, 1, 0f, 0f, h, h, (byte) 1, 1, 0, 0, 1, 2f, 2f, 2f));
		model.mCurrentAnim = anim;
		model.mBones = new Bone[] { bone };
		// Bone matrix at time 0 of animation 0, used by skin below.
		bone.calcMatrix(0, 0);
		VertexWeight weight = new VertexWeight();
		weight.readWeights(le(0f, 0f, 0f, 0, 255));
		int[] out = new int[3];
		Model.skin(new int[] { 65536, 0, 0 }, new VertexWeight[] { weight }, model.mBones, out);
		// (65536,0,0) turned a quarter about z with the transposed rotation gives (0,-65536,0);
		// scaled by 2 that is (0,-131072,0). The 64 allows for fixed-point rounding.
		assertEquals(0, out[0], 64);
		assertEquals(-131072, out[1], 64);
		assertEquals(0, out[2], 64);
	}

	@Test
	public void animationTimeWrapsInLoopsAndEndsOneShots() throws Exception {
		// one bone turning from 0 to 800 ms
		Animation anim = new Animation(1);
		anim.read(le((byte) 0, 0, 0, 0, (byte) 1, 2, 0, 800, 1, 2, 0f, 0f, 0f, 1f, 0f, 0f, .1f, 1f, (byte) 0, 0, 0, 0));
		anim.loop = true;
		// The loop lasts 800 ms: 1000 mod 800 = 200 and 1600 mod 800 = 0.
		assertEquals(200, anim.getTime(1000));
		assertEquals(0, anim.getTime(1600));
		anim.loop = false;
		// A one-shot keeps times below 800 and returns -1 once it reaches the end.
		assertEquals(799, anim.getTime(799));
		assertEquals(-1, anim.getTime(800));
	}

	@Test
	public void backgroundCylinderIndicesStayWithinItsVertices() {
		final byte[][] indices = new byte[1][];
		// An anonymous subclass reads getIndices in its initializer; the one-slot array carries
		// the result out of it.
		new TexturedCylinder(new V(0, 0, 9), new V(10, 0, 0), new V(0, 10, 0), new V(0, 0, -10), 12, "images/stormwind") {
			{
				indices[0] = getIndices();
			}
		};
		// 12 segments, 6 indices each.
		assertEquals(12 * 6, indices[0].length);
		for (byte i : indices[0])
			assertTrue(i < 2 * 12 + 2);
	}
}
