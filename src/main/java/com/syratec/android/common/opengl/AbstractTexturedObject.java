package com.syratec.android.common.opengl;

import android.content.Context;
import android.content.res.AssetManager;

import com.syratec.android.common.download.ThreadPool;
import com.syratec.android.common.network.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Représente un objet chargeant des vertices, indices et une texture
 *
 */
public abstract class AbstractTexturedObject {
	/**
	 * Buffer contenant les vertices de l'objet
	 */
	private FloatBuffer mVertexBuffer;
	/**
	 * Buffer contenant les coordonnées de texture de l'objet
	 */
	private FloatBuffer mTexCoordBuffer;
	private ByteBuffer mIndexBuffer;

	private int indicesCount;

	/**
	 * Identifiant de la texture ( retournée par OpenGL )
	 */
	private int textureId;
	private String textureAsset;

	private int textureMagFilter = GL10.GL_LINEAR;
	private int textureMinFilter = GL10.GL_LINEAR;

	public int sfactor = GL10.GL_SRC_ALPHA;
	public int dfactor = GL10.GL_ONE_MINUS_SRC_ALPHA;
	public int textureMode = GL10.GL_MODULATE;

	private CompressedTextureLoader textureLoader = new CompressedTextureLoader();

	private boolean blend;
	private float alphaTest;

	/**
	 * Informations sur les capacités de l'appareil
	 */
	private TextureCompressionGLExt glExt;

	public static final boolean TEXTURE_512_HACK = true;

	public AbstractTexturedObject(String textureAsset) {
		this.textureAsset = textureAsset;
	}

	/**
	 * Subclasses must call this once their getters return the final arrays, or draw has no
	 * buffers. The buffers are direct and in native byte order so OpenGL can read them, and each
	 * is rewound to position 0 so drawing starts at the first element.
	 */
	protected void init() {
		float[] vertices = getVertices();
		byte[] indices = getIndices();
		float[] texCoords = getTextureCoords();

		// Initializing the vertex buffer
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 2 * 32 / 8);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		// Initializing the texture coordination buffer
		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 2 * 32 / 8);
		tbb.order(ByteOrder.nativeOrder());
		mTexCoordBuffer = tbb.asFloatBuffer();
		mTexCoordBuffer.put(texCoords);
		mTexCoordBuffer.position(0);

		// Initialize the indices buffer
		indicesCount = indices.length;
		// Indices are single bytes read as GL_UNSIGNED_BYTE, so an object can address at most 256
		// vertices (0..255).
		mIndexBuffer = ByteBuffer.allocateDirect(indicesCount);
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);
	}

	public void setBlend(boolean state) {
		this.blend = state;
	}

	public void setAlphaTest(double state) {
		this.alphaTest = (float) state;
	}

	public void setLinearTextureMagFilter(boolean state) {
		this.textureMagFilter = (state ? GL10.GL_LINEAR : GL10.GL_NEAREST);
	}

	public void setLinearTextureMinFilter(boolean state) {
		this.textureMinFilter = (state ? GL10.GL_LINEAR : GL10.GL_NEAREST);
	}

	/**
	 * Charge et associe les textures pour cet objet
	 * 
	 * @param gl
	 *            OpenGL context
	 * @param context
	 *            Context Android.
	 */
	public void loadTextures(GL10 gl, Context context) {
		// This clears textureId to 0, so the branch below always runs and reloads the texture.
		deleteTexture(gl);
		
		if (textureId == 0) {
			// glExt must be set before any asset lookup. Until this has run once, changeTexture
			// only records the asset.
			initGLContext(gl);

			InputStream textureStream = null;
			try {
				textureStream = getInputStreamFromTextureAsset(context);
				this.textureId = textureLoader.getTexture(gl, textureStream);
			} catch (IOException e) {
				CLog.e("AbstractTexturedObject", "Error while loading texture", e);
			} finally {
				if (textureStream != null) {
					try {
						textureStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private InputStream reloadedTexture;

	/**
	 * Only the stream is opened on the pool thread. The GL upload waits for the next draw so that
	 * it runs on the thread that owns the GL context. If opening fails, the field is left null and
	 * the current texture stays in use.
	 */
	public void changeTexture(final Context context, String newTextureAsset) {
		// Before the first loadTextures, the new asset is simply the one that will be loaded.
		this.textureAsset = newTextureAsset;
		if (glExt != null) {
			ThreadPool.getInstance().add(new Runnable() {
				@Override
				public void run() {
					InputStream opened = null;
					try {
						opened = getInputStreamFromTextureAsset(context);
					} catch (Exception e) {
						CLog.e(e);
						opened = null;
					} catch (OutOfMemoryError e) {
						opened = null;
					}
					InputStream previous;
					synchronized (AbstractTexturedObject.this) {
						previous = reloadedTexture;
						reloadedTexture = opened;
					}
					closeStream(previous);
				}
			});
		}
	}

	/**
	 * The old texture is deleted first. If the new one fails, textureId is 0 and draw skips the
	 * object.
	 */
	private void switchTexture(GL10 gl, InputStream newTexture) {
		deleteTexture(gl);
		try {
			int newTId = this.textureLoader.getTexture(gl, newTexture);
			this.textureId = newTId;
		} catch (IOException e) {
			CLog.e("IOException", "switchTexture");
			this.textureId = 0;
		} finally {
			closeStream(newTexture);
		}
	}

	private static void closeStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	protected void deleteTexture(GL10 gl) {
		if (textureId != 0) {
			textureLoader.deleteTexture(gl, textureId);
		}
		textureId = 0;
	}

	/**
	 * Détecte les formats de compression de texture supportés par l'appareil.
	 * 
	 * @see #glExt
	 */
	private void initGLContext(GL10 gl) {
		glExt = TextureCompressionGLExt.detect(gl);
	}

	/**
	 * Retourne le stream pour la texture suivant le contexte
	 * Préférence à la compression PVR, puis aux autres formats compressés supportés
	 * @param context
	 * 
	 * @return Flux de texture
	 * @see #textureAsset
	 */
	private InputStream getInputStreamFromTextureAsset(Context context) throws IOException {
		InputStream is;
		AssetManager am = context.getAssets();

		try {
			if(glExt.PVRTC_FORMAT)
				return am.open(textureAsset + ".pvr");
		} catch (IOException eex) {
		}

		try {
			if(glExt.ATC_FORMAT)
				return am.open(textureAsset + ".atc");
		} catch (IOException eex) {
		}

		try {
			if(glExt.S3TC_DXT1_FORMAT || glExt.S3TC_DXT1a_3_5_FORMAT || glExt.PALETTED_FORMAT)
				return am.open(textureAsset + ".blp");
		} catch (IOException eex) {
		}

		try {
			if(glExt.S3TC_DXT1_FORMAT || glExt.S3TC_DXT1a_3_5_FORMAT)
				return am.open(textureAsset + ".dxt");
		} catch (IOException eex) {
		}

		try {
			is = am.open(textureAsset + ".png");
		} catch (IOException ex) {
			try {
				is = am.open(textureAsset + ".jpg");
			} catch (IOException ex2) {
				try {
					is = am.open(textureAsset + ".gif");
				} catch (IOException ex3) {
					CLog.e("TextureObject", "Aucune texture compatible trouvée : " + glExt);
					throw new IOException("Texture " + textureAsset + " non trouvée");
				}
			}
		}

		return is;
	}

	protected abstract float[] getVertices();

	protected abstract byte[] getIndices();

	protected abstract float[] getTextureCoords();

	/**
	 * Nothing is drawn while textureId is 0. A pending texture is swapped in here, on the GL
	 * thread. Exceptions are logged and not rethrown, so one failed object does not stop the
	 * frame.
	 */
	public void draw(GL10 gl) {
		try {
			InputStream pending;
			synchronized (this) {
				pending = reloadedTexture;
				reloadedTexture = null;
			}
			if (pending != null) {
				switchTexture(gl, pending);
			}
			if (textureId != 0) {
				enableRenderOptions(gl);

				// Enable the vertex state
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				CGL.testError(gl);

				// Point out where the vertex buffer is
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
				CGL.testError(gl);

				// Enable the texture state
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				CGL.testError(gl);

				// Point out where the texture coordinates buffer is
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
				CGL.testError(gl);

				// Draw the vertices as triangles, based on the Index Buffer information
				gl.glDrawElements(GL10.GL_TRIANGLES, indicesCount, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
				CGL.testError(gl);
				
				disableRenderOptions(gl);
			}
		} catch (Exception e) {
			CLog.e(e);
		}
	}

	/**
	 * The filters are applied on every draw because they belong to the texture just bound.
	 * Blending wins over alpha testing. The texture env mode is only set when neither is active.
	 */
	protected void enableRenderOptions(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		CGL.testError(gl);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
		CGL.testError(gl);

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, this.textureMagFilter);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, this.textureMinFilter);
		CGL.testError(gl);

		gl.glColor4f(1.00f, 1.00f, 1.00f, 1.00f);
		if (this.blend) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(this.sfactor, this.dfactor);
			CGL.testError(gl);
		} else if (this.alphaTest != 0) {
			gl.glEnable(GL10.GL_ALPHA_TEST);
			// Fragments with alpha below alphaTest are discarded, so 0.5 keeps only half-opaque or
			// more.
			gl.glAlphaFunc(GL10.GL_GEQUAL, this.alphaTest);
			gl.glColor4f(1.00f, 1.00f, 1.00f, 1.00f);
			CGL.testError(gl);
		} else {
			gl.glColor4f(1.00f, 1.00f, 1.00f, 1.00f);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, this.textureMode);
		}
	}

	/**
	 * Undoes only the state that enableRenderOptions may have turned on.
	 */
	protected void disableRenderOptions(GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);

		if (this.blend) {
			gl.glDisable(GL10.GL_BLEND);
		}
		if (this.alphaTest != 0) {
			gl.glDisable(GL10.GL_ALPHA_TEST);
		}
	}
}
