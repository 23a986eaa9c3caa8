package com.syratec.android.wow.toon2.background;

import com.syratec.android.common.opengl.AbstractTexturedObject;

/**
 * A UV sphere mesh for the background. It holds vertices, texture coordinates and byte triangle
 * indices, and hands them to AbstractTexturedObject through the three getters.
 */
public class Sphere extends AbstractTexturedObject {
	private static final float DEFAULT_RADIUS = 30.0f;
	private static final float DEFAULT_TEX_SIZE = 1.0f;
	private static final float PI = 3.1415925f;
	private float pVertices[];
	float pTexCoords[];
	private int PolygonNumber;
	private int UsedVertex = 0;
	private float RadiusC = 0.0f;
	private float RadiusB = 0.0f;
	private float RadiusA = 0.0f;

	private int Slices = 0;
	private int Stacks = 0;
	private int EndingStack = 0;
	private int StartingStack = 0;
	private byte[] Indices;
	private int nVertexCount;

	/**
	 * A Startup call must run before GenerateTexCoords, because that method sizes its array from
	 * UsedVertex and reads Slices and Stacks. Radius 30 with 80 polygons gives a mesh of 8 stacks
	 * by 8 slices.
	 */
	public Sphere(final String strMapBaseFile) {
		super(strMapBaseFile);
		StartupByPolygon(DEFAULT_RADIUS, 80);
		GenerateTexCoords(DEFAULT_TEX_SIZE, false, false);
		init();
	}

	/**
	 * Poly is the wanted triangle count. Stacks and Slices both become its truncated square root,
	 * with a minimum of 3: Poly 80 gives 8, Poly 9 gives 3. A radius of zero or less becomes 1.
	 */
	void StartupByPolygon(float R, int Poly)
	{
		if (Poly < 9)
		{
			Slices = 3;
			Stacks = 3;
		}
		else
		{
			Stacks = Slices = (int) Math.sqrt(Poly);
		}

		// Can Now Setup
		StartingStack = 0;
		EndingStack = Stacks - 1;

		// Two pole fans of Slices triangles each, plus Stacks - 2 bands of two triangles per
		// slice. For 8 by 8 this is 16 + 96 = 112.
		PolygonNumber = (Slices * 2 + (Stacks - 2) * Slices * 2);

		if (R <= 0.0)
		{
			RadiusC = 1.0f;
			RadiusB = 1.0f;
			RadiusA = 1.0f;
		}
		else
		{
			RadiusC = R;
			RadiusB = R;
			RadiusA = R;
		}

		GenerateVertices();
	}

	/**
	 * Same as StartupByPolygon but with separate semi-axes: RA scales X, RB scales Y and RC scales
	 * Z. Each is replaced by 1 when zero or less.
	 */
	void StartupByABCPolygon(float RA, float RB, float RC, int Poly)
	{
		if (Poly < 9)
		{
			Slices = 3;
			Stacks = 3;
		}
		else
		{
			Stacks = Slices = (int) Math.sqrt((float)Poly);
		}

		// Can Now Setup
		StartingStack = 0;
		EndingStack = Stacks - 1;

		PolygonNumber = (Slices * 2 + (Stacks - 2) * Slices * 2);

		if (RA <= 0.0)
		{
			RadiusA = 1.0f;
		}
		else
		{
			RadiusA = RA;
		}

		if (RB <= 0.0)
		{
			RadiusB = 1.0f;
		}
		else
		{
			RadiusB = RB;
		}

		if (RC <= 0.0)
		{
			RadiusC = 1.0f;
		}
		else
		{
			RadiusC = RC;
		}

		GenerateVertices();
	}

	/**
	 * Stacks and slices below 3 are raised to 3 rather than rejected.
	 */
	void StartupByStacksAndSlices(float Radius, int stacks, int slices)
	{
		// MUST have at least 3 slices and 3 stacks
		Slices = slices < 3 ? 3 : slices;
		Stacks = stacks >= 3 ? stacks : 3;

		// Can Now Setup
		StartingStack = 0;
		EndingStack = Stacks - 1;
		PolygonNumber = (Slices * 2 + (Stacks - 2) * Slices * 2);

		if (Radius <= 0.0)
		{
			RadiusC = 1.0f;
			RadiusB = 1.0f;
			RadiusA = 1.0f;
		}
		else
		{
			RadiusC = Radius;
			RadiusB = Radius;
			RadiusA = Radius;
		}

		GenerateVertices();
	}

	void StartupByABCStacksAndSlices2(float RA, float RB, float RC, int stacks, int slices, int curve_type, float ratio, float scale)
	{
		// MUST have at least 3 slices and 3 stacks
		Slices = slices < 3 ? 3 : slices;
		Stacks = stacks >= 3 ? stacks : 3;

		// Can Now Setup
		StartingStack = 0;
		EndingStack = Stacks - 1;
		PolygonNumber = (Slices * 2 + (Stacks - 2) * Slices * 2);

		RadiusA = RA <= 0.0f ? 1.0f : RA;
		RadiusB = RB <= 0.0f ? 1.0f : RB;
		RadiusC = RC <= 0.0f ? 1.0f : RC;

		GenerateVertices();
	}

	void StartupByABCStacksAndSlices(float RA, float RB, float RC, int stacks, int slices)
	{
		// MUST have at least 3 slices and 3 stacks
		Slices = slices < 3 ? 3 : slices;
		Stacks = stacks >= 3 ? stacks : 3;

		// Can Now Setup
		StartingStack = 0;
		EndingStack = Stacks - 1;
		PolygonNumber = (Slices * 2 + (Stacks - 2) * Slices * 2);

		RadiusA = RA <= 0.0f ? 1.0f : RA;
		RadiusB = RB <= 0.0f ? 1.0f : RB;
		RadiusC = RC <= 0.0f ? 1.0f : RC;

		GenerateVertices();
	}

	/**
	 * The layout is the top pole, then Stacks - 1 rings of Slices + 1 vertices, then the bottom
	 * pole, three floats each. GenerateIndices and GenerateTexCoords rely on exactly this order.
	 * For 8 by 8 there are 2 + 7 * 9 = 65 vertices.
	 */
	void GenerateVertices()
	{
		int vertex_count;

		int i, k;
		float Theta, Phi, ThetaIncrement, PhiIncrement;
		float CosPhi, SinPhi, CosTheta, SinTheta;
		int m;
		int ring_start;

		UsedVertex = 0;

		// Every Startup method sets StartingStack to 0 and EndingStack to Stacks - 1, so this is
		// the branch that runs.
		if ((StartingStack == 0) && (EndingStack == (Stacks - 1))) // All Stacks
		{
			vertex_count = 2 + (Stacks - 1) * (Slices + 1);
			pVertices = new float[3 * vertex_count];
			UsedVertex = 3 * vertex_count;

			// Calculate the spherical step values
			ThetaIncrement = PI / Stacks;
			PhiIncrement = (2.0f * PI) / Slices;

			// The direction of Z is defined as UP of the sphere. This is to say that the very top vertex has point (0,0,1).
			// Theta is the vertical angle, where PI / 2 will result in Z = 0. Keep in mind this is not the spherical
			// coordinates, but is a division of latitudes. Therefore Theta = 0 means the vertex is at Z = 1 and Theta
			// = PI means the vertex is at Z = -1.
			// Phi is the horizontal angle rotating around the Z axis (imagine it is very like the longitudes). Phi is
			// set to 0 where X is 1 and Y is 0. If rotating in clockwise direction, Phi = PI / 2 in Y = 1 and X = 0.
			// For example, when Theta = PI / 2 and Phi = 5 * PI / 3, we have Z = 0, X = 0.5 and Y = -0.866.

			// The top vertex has point (0,0,C)
			m = 0;
			pVertices[m++] = 0.0f;
			pVertices[m++] = 0.0f;
			pVertices[m++] = RadiusC;

			for (Theta = ThetaIncrement, i = 1; i < Stacks; i++, Theta += ThetaIncrement)
			{
				CosTheta = (float)Math.cos(Theta);
				SinTheta = (float)Math.sin(Theta);
				ring_start = m;
				for (Phi = 0.0f, k = 0; k < Slices; k++, Phi += PhiIncrement)
				{
					CosPhi = (float)Math.cos(Phi);
					SinPhi = (float)Math.sin(Phi);

					if (m + 2 >= UsedVertex)
						throw new RuntimeException();

					// Set the vertices to the correct X, Y, Z values
					pVertices[m++] = RadiusA * CosPhi * SinTheta;
					pVertices[m++] = RadiusB * SinPhi * SinTheta;
					pVertices[m++] = RadiusC * CosTheta;
				}
				// Now handle the vertex at the end of the sweep of vertices from Phi = 0 to 2 * PI
				if (m + 2 >= UsedVertex)
					throw new RuntimeException();

				// The closing vertex repeats the position of the ring's first vertex. This lets
				// the seam take texture S = fSize instead of wrapping back to 0.
				pVertices[m+0] = pVertices[ring_start];
				pVertices[m+1] = pVertices[ring_start+1];
				pVertices[m+2] = pVertices[ring_start+2];

				m += 3;
			}

			// The bottom vertex has point (0,0,-C)
			if (m + 2 >= UsedVertex)
				throw new RuntimeException();

			pVertices[m+0] = 0.0f;
			pVertices[m+1] = 0.0f;
			pVertices[m+2] = -RadiusC;
		}
		else
		{
			if (StartingStack == 0) // Top half spherical
			{
				vertex_count = 1 + (EndingStack + 1) * (Slices + 1);
			}
			else if (EndingStack == (Stacks - 1)) // Bottom half spherical
			{
				vertex_count = 1 + ((EndingStack - StartingStack) + 1) * (Slices + 1);
			}
			else  // Custom vertexes
			{
				vertex_count = (EndingStack - StartingStack + 2) * (Slices + 1);
			}
			pVertices = new float[3 * vertex_count];
			UsedVertex = 3 * vertex_count;

			// Calculate the spherical step values
			ThetaIncrement = PI / Stacks;
			PhiIncrement = 2.0f * PI / Slices;

			// The direction of Z is defined as UP of the sphere. This is to say that the very top vertex has point (0,0,1).
			// Theta is the vertical angle, where PI / 2 will result in Z = 0. Keep in mind this is not the spherical
			// coordinates, but is a division of latitudes. Therefore Theta = 0 means the vertex is at Z = 1 and Theta
			// = PI means the vertex is at Z = -1.
			// Phi is the horizontal angle rotating around the Z axis (imagine it is very like the longitudes). Phi is
			// set to 0 where X is 1 and Y is 0. If rotating in clockwise direction, Phi = PI / 2 in Y = 1 and X = 0.
			// For example, when Theta = PI / 2 and Phi = 5 * PI / 3, we have Z = 0, X = 0.5 and Y = -0.866.

			// The top vertex has point (0,0,C)
			if (StartingStack == 0)
			{
				m = 0;
				pVertices[m++] = 0.0f;
				pVertices[m++] = 0.0f;
				pVertices[m++] = RadiusC;

				for (Theta = ThetaIncrement, i = 1; i < Stacks; i++, Theta += ThetaIncrement)
				{
					CosTheta = (float)Math.cos(Theta);
					SinTheta = (float)Math.sin(Theta);
					ring_start = m;
					for (Phi = 0.0f, k = 0; k < Slices; k++, Phi += PhiIncrement)
					{
						CosPhi = (float)Math.cos(Phi);
						SinPhi = (float)Math.sin(Phi);

						if (m + 2 >= UsedVertex)
							throw new RuntimeException();

						// Set the vertices to the correct X, Y, Z values
						pVertices[m++] = RadiusA * CosPhi * SinTheta;
						pVertices[m++] = RadiusB * SinPhi * SinTheta;
						pVertices[m++] = RadiusC * CosTheta;
					}
					// Now handle the vertex at the end of the sweep of vertices from Phi = 0 to 2 * PI
					if (m + 2 >= UsedVertex)
						throw new RuntimeException();

					pVertices[m+0] = pVertices[ring_start];
					pVertices[m+1] = pVertices[ring_start+1];
					pVertices[m+2] = pVertices[ring_start+2];

					m += 3;
				}
				// The bottom vertex has point (0,0,-C)
				if (m + 2 >= UsedVertex)
					throw new RuntimeException();

				pVertices[m+0] = 0.0f;
				pVertices[m+1] = 0.0f;
				pVertices[m+2] = -RadiusC;
			}
		}
		GenerateIndices();
	}

	/**
	 * Builds three byte indices per triangle, matching the vertex layout of GenerateVertices.
	 * nVertexCount must equal that vertex count, since the partial-stack bottom fan is located
	 * from it.
	 */
	void GenerateIndices()
	{
		int count = 0;
		boolean check_mode = false;

		if (Stacks > 0 && Slices > 0)
		{
			// first we need to calculate the number of vertices
			if ((StartingStack == 0) && (EndingStack == (Stacks - 1))) // All Stacks
			{
				nVertexCount = 2 + (Stacks - 1) * (Slices + 1);
			}
			else
			{
				nVertexCount = 0;

				if (StartingStack == 0) // Top half spherical
				{
					nVertexCount++; // top vertex
				}

				if (EndingStack == (Stacks - 1)) // Bottom half spherical
				{
					nVertexCount++; // bottom vertex
				}

				if (StartingStack == 0) // Top half spherical
				{
					if (EndingStack == (Stacks - 1)) // All Stacks (ideally)
					{
						nVertexCount += EndingStack * (Slices + 1);
					}
					else
					{
						nVertexCount += (EndingStack + 1) * (Slices + 1);
					}
				}
				else
				{
					if (EndingStack == (Stacks - 1)) // Bottom half spherical
					{
						nVertexCount += ((EndingStack - StartingStack) + 1) * (Slices + 1);
					}
					else  // Custom vertexes
					{
						nVertexCount += (EndingStack - StartingStack + 2) * (Slices + 1);
					}
				}
			}

			// then the number of indices, three per triangle
			int nMaxVerts;

			if ((StartingStack == 0) && (EndingStack == (Stacks - 1))) // All Stacks
			{
				nMaxVerts = 3 * (Slices * 2 + Slices * 2 * (Stacks - 2));
			}
			else
			{
				nMaxVerts = 0;

				if (StartingStack == 0) // Top half spherical
				{
					// Pie shape at top of sphere
					nMaxVerts += Slices;
				}

				if (EndingStack == (Stacks - 1)) // Bottom half spherical
				{
					// Pie shape at bottom of sphere
					nMaxVerts += Slices;
				}

				if (StartingStack == 0) // Top half spherical
				{
					if (EndingStack == (Stacks - 1)) // All Stacks
					{
						nMaxVerts += Slices * 2 * EndingStack - Slices * 2;
					}
					else
					{
						nMaxVerts += Slices * 2 * EndingStack;
					}
				}
				else
				{
					if (EndingStack == (Stacks - 1)) // Bottom half spherical
					{
						nMaxVerts += Slices * 2 * (EndingStack - StartingStack);
					}
					else  // Custom vertexes
					{
						nMaxVerts += Slices * 2 * (EndingStack - StartingStack + 1);
					}
				}

				nMaxVerts *= 3;
			}

			if ((StartingStack == 0) && (EndingStack == (Stacks - 1))) // All Stacks
			{
				// Indices are bytes, and a (byte) cast keeps only the low 8 bits, so every vertex
				// index has to fit in a byte. The default 65-vertex mesh goes no higher than index
				// 64.
				Indices = new byte[nMaxVerts];

				byte top_index = 0; // top vertex
				byte vertex_index = 1; // first vertex of the first ring
				int i;
				int j;

				// The first ring of triangles are all attached to the top vertex
				for (i = 0; i < Slices; i++)
				{
					if (count + 3 > nMaxVerts) throw new RuntimeException();
					// Each fan triangle uses consecutive ring vertices. The last one reaches the
					// duplicated closing vertex, so no wrap back to index 1 is needed.
					Indices[count++] = top_index;
					Indices[count++] = vertex_index++;
					Indices[count++] = vertex_index;
				}

				// Internal rings are formed of two triangles per slice
				vertex_index = 1;
				// A ring holds Slices + 1 vertices, so adding this offset steps from a vertex to
				// the one directly below it. Each quad becomes two triangles sharing the diagonal
				// from vertex_index to vertex_index + ring_offset + 1.
				byte ring_offset = (byte)(Slices + 1);
				for (j = 2; j < Stacks; j++)
				{
					for (i = 0; i < Slices; i++)
					{
						if (count + 3 > nMaxVerts) throw new RuntimeException();
						Indices[count++] = (byte)(vertex_index + ring_offset);
						Indices[count++] = (byte)(vertex_index + ring_offset + 1);
						Indices[count++] = vertex_index;

						if (count + 3 > nMaxVerts) throw new RuntimeException();
						Indices[count++] = vertex_index;
						Indices[count++] = (byte)(vertex_index + ring_offset + 1);
						Indices[count++] = ++vertex_index;
					}
					// skip the duplicated closing vertex of the ring
					vertex_index++;
				}

				// The final point is attached to everything else
				int total_vertex_count = 2 + (Stacks - 1) * (Slices + 1);
				byte bottom_index = (byte)(total_vertex_count - 1); // bottom vertex
				// Start of the last ring. With 65 vertices and 8 slices this is 65 - 8 - 2 = 55,
				// so the ring spans 55 to 63 and the bottom pole is 64.
				vertex_index = (byte)(total_vertex_count - Slices - 2);
				for (i = 0; i < Slices; i++)
				{
					if (count + 3 > nMaxVerts) throw new RuntimeException();
					Indices[count++] = vertex_index++;
					Indices[count++] = bottom_index;
					Indices[count++] = vertex_index;
				}
			}
			else
			{
				Indices = new byte[nMaxVerts];

				byte top_index = 0; // top vertex
				byte vertex_index = 1; // first vertex of the first ring
				int i;
				int j;

				// The first ring of triangles are all attached to the top vertex
				if (StartingStack == 0) // Top half spherical
				{
					for (i = 0; i < Slices; i++)
					{
						if (count + 3 > nMaxVerts) throw new RuntimeException();
						Indices[count++] = top_index;
						Indices[count++] = vertex_index++;
						Indices[count++] = vertex_index;
					}
				}

				// Internal rings are formed of two triangles per slice
				int stacks_to_display;

				if (StartingStack == 0)
				{
					if (EndingStack == 0)
						stacks_to_display = 0;
					else if (EndingStack == Stacks - 1)
						stacks_to_display = EndingStack - 1;
					else
						stacks_to_display = EndingStack;
				}
				else
				{
					if (StartingStack == EndingStack)
					{
						if (EndingStack == Stacks - 1)
							stacks_to_display = 0;
						else
							stacks_to_display = 1;
					}
					else
					{
						if (EndingStack == Stacks - 1)
							stacks_to_display = EndingStack - StartingStack;
						else
							stacks_to_display = EndingStack - StartingStack + 1;
					}
				}

				vertex_index = (byte)(StartingStack == 0 ? 1 : 0);
				byte ring_offset = (byte)(Slices + 1);
				for (j = 0; j < stacks_to_display; j++)
				{
					for (i = 0; i < Slices; i++)
					{
						if (count + 3 > nMaxVerts) throw new RuntimeException();
						Indices[count++] = (byte)(vertex_index + ring_offset);
						Indices[count++] = (byte)(vertex_index + ring_offset + 1);
						Indices[count++] = vertex_index;

						if (count + 3 > nMaxVerts) throw new RuntimeException();
						Indices[count++] = vertex_index;
						Indices[count++] = (byte)(vertex_index + ring_offset + 1);
						Indices[count++] = ++vertex_index;
					}
					// skip the duplicated closing vertex of the ring
					vertex_index++;
				}

				if (EndingStack == Stacks - 1)
				{
					// The final point is attached to everything else
					byte bottom_index = (byte)(nVertexCount - 1);
					vertex_index = (byte)(nVertexCount - Slices - 2);
					for (i = 0; i < Slices; i++)
					{
						if (count + 3 > nMaxVerts) throw new RuntimeException();
						Indices[count++] = vertex_index++;
						Indices[count++] = bottom_index;
						Indices[count++] = vertex_index;
					}
				}
			}

			if (check_mode)
				throw new RuntimeException();
		}
	}

	/**
	 * Writes one S,T pair per vertex in the same order as GenerateVertices, so the array length is
	 * UsedVertex * 2 / 3, e.g. 130 floats for 65 vertices. The poles sit at S = fSize / 2. Ring
	 * rows start at T = fSize / Stacks and advance in equal steps: 0.125 to 0.875 for 8 stacks and
	 * fSize 1. The flip flags reverse the direction in which T or S advances.
	 */
	private void GenerateTexCoords(float fSize, boolean bFlipLat, boolean bFlipLong)
	{
		float TexDeltaS, TexDeltaT, TexS, TexT;
		int I, J, K;
		int UsedTexCoords;

		UsedTexCoords = UsedVertex*2/3;
		pTexCoords = new float[UsedTexCoords];

		TexDeltaS = fSize / Slices;
		TexDeltaT = fSize / Stacks;

		// Get the first texture coordinate for top vertex
		I = 0;
		if (1 >= UsedTexCoords)
			throw new RuntimeException();
		pTexCoords[I++] = fSize / 2.0f;
		if (!bFlipLat)
		{
			pTexCoords[I++] = 0.0f;
		}
		else
		{
			pTexCoords[I++] = fSize;
		}

		TexT = TexDeltaT;

		if (bFlipLat)
		{
			TexT = 1.0f - TexDeltaT;
			TexDeltaT = -TexDeltaT;
		}

		if (bFlipLong)
		{
			TexDeltaS = -TexDeltaS;
		}

		for (J = 1; J < Stacks; J++)
		{
			TexS = 0.0f;
			if (bFlipLong)
			{
				TexS = fSize;
			}
			for (K = 0; K < Slices; K++, TexS += TexDeltaS)
			{
				if (I + 1 >= UsedTexCoords)
					throw new RuntimeException();

				pTexCoords[I++] = TexS;
				pTexCoords[I++] = TexT;
			}

			if (I + 1 >= UsedTexCoords)
				throw new RuntimeException();
			// The closing vertex gets the exact end value rather than the accumulated TexS, so the
			// seam lands on fSize (or 0 when flipped) with no float drift.
			if (!bFlipLong)
			{
				pTexCoords[I++] = fSize;
			}
			else
			{
				pTexCoords[I++] = 0.0f;
			}
			pTexCoords[I++] = TexT;

			TexT += TexDeltaT;
		}
		// Bottom vertex
		if (I + 1 >= UsedTexCoords)
			throw new RuntimeException();
		pTexCoords[I++] = fSize / 2.0f;
		if (!bFlipLat)
		{
			pTexCoords[I++] = fSize;
		}
		else
		{
			pTexCoords[I++] = 0.0f;
		}
	}

	/**
	 * Returns the field itself, so changes made through the returned array alter this mesh.
	 */
	@Override
	protected float[] getTextureCoords() {
		return pTexCoords;
	}

	@Override
	protected byte[] getIndices() {
		return Indices;
	}

	@Override
	protected float[] getVertices() {
		return pVertices;
	}

	/**
	 * Triangle count from the formula set by the last Startup call.
	 */
	public int getPolygonNumber() {
		return PolygonNumber;
	}
}
