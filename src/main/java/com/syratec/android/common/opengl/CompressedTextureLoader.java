/*
 * Turns an image stream or a Bitmap into an OpenGL texture and returns its name. getTexture first
 * generates and binds a name, then decodeTexture reads a four-byte signature. PNG, GIF and JPEG
 * streams are rewound and decoded into a Bitmap. DDS, KTX and BLP2 signatures instead pick a
 * Format whose decodeHeader sets width, height, GL format and payload size; the payload is then
 * read and passed to glCompressedTexImage2D. The fourcc array is instance state reused by every
 * decode, so one loader handles one stream at a time.
 */
package com.syratec.android.common.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.syratec.android.common.network.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CompressedTextureLoader {
	private byte[] fourcc = new byte[4];
	private int GL_COMPRESSED_RGB_S3TC_DXT1_EXT = 0x83F0;
	private int GL_COMPRESSED_RGBA_S3TC_DXT1_EXT = 0x83F1;
	private int GL_COMPRESSED_RGBA_S3TC_DXT3_EXT = 0x83F2;
	private int GL_COMPRESSED_RGBA_S3TC_DXT5_EXT = 0x83F3;

	public CompressedTextureLoader() {
	}

	public void deleteTexture(GL10 gl, int tId) {
		int[] tmp = { tId };
		gl.glDeleteTextures(1, tmp, 0);
		CGL.testError(gl);
	}

	/**
	 * Binds a new texture to the gl context, uploads the decoded image and returns the texture ID.
	 */
	public int getTexture(GL10 gl, InputStream image) throws IOException {
		// Binding comes first because decodeTexture uploads to whatever texture is currently bound
		// to GL_TEXTURE_2D.
		int textureID = bindNewTexture(gl);

		try {
			decodeTexture(gl, image);
		} catch (IOException e) {
			// On a decode failure the new name is released before the exception propagates, so a
			// failed load leaves no texture behind.
			deleteTexture(gl, textureID);
			throw e;
		}

		return textureID;
	}

	public int getTexture(GL10 gl, Bitmap image) {
		int textureID = bindNewTexture(gl);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);
		CGL.testError(gl);
		return textureID;
	}

	protected int bindNewTexture(GL10 gl) {
		int[] tmp = new int[1];
		gl.glGenTextures(1, tmp, 0);
		CGL.testError(gl);
		int textureID = tmp[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		CGL.testError(gl);
		return textureID;
	}

	private void decodeTexture(GL10 gl, InputStream is) throws IOException {
		// The mark lets the bitmap path rewind over the four signature bytes, so the stream must
		// support mark/reset. For compressed formats those bytes stay consumed, so every header
		// offset below counts from byte 4 of the file.
		is.mark(4);
		if (is.read(fourcc) != 4)
			throw new IOException("Lecture du FOURCC impossible.");

		String fcc = new String(fourcc);

		Format format = null;
		// Only the last three bytes are matched for PNG and the first three for GIF. The third
		// case is a JPEG signature with a JFIF or EXIF marker.
		if (fcc.endsWith("PNG") || fcc.startsWith("GIF") || (fourcc[0] == (byte) 0xFF && fourcc[1] == (byte) 0xD8 && fourcc[2] == (byte) 0xFF && (fourcc[3] == (byte) 0xE0 || fourcc[3] == (byte) 0xE1))) {
			is.reset();
			Bitmap image = decodeBitmap(is);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);
			CGL.testError(gl);
		} else {
			if (fcc.equals("DDS ")) {
				format = new S3TC_Format();
			}

			if (fcc.endsWith("KTX")) {
				format = new KTX_Format();
			}

			if (fcc.equals("BLP2")) {
				format = new BLP_Format();
			}

			if (format == null) {
				throw new IOException("FOURCC " + fcc + " inconnu.");
			}

			format.decodeHeader(is);
			byte[] bytes = getBuffer(format.dataSize);
			ByteBuffer buffer = ByteBuffer.wrap(bytes);

			// Reads are repeated until the whole payload is in. A stream that ends early fails.
			int control = 0;
			int n;
			while (control < format.dataSize && (n = is.read(bytes, control, format.dataSize - control)) > 0) {
				control += n;
			}
			if (control != format.dataSize) {
				throw new IOException("Nombre incorrect de données lues pour le format " + format.toString());
			}
			gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, 0, format.codeGL, format.width, format.height, 0, format.dataSize, buffer);

			// Only GL_INVALID_ENUM is reported, and the method still returns normally, so the
			// caller keeps the texture id. The extension names containing "compress" are logged to
			// show what the device offers.
			if (gl.glGetError() == GL10.GL_INVALID_ENUM) {
				CLog.e("CompressedTexture", "Texture compression format '" + format.name + "' is unsupported on this device. Known formats :");
				for (String ext : gl.glGetString(GL10.GL_EXTENSIONS).split(" ")) {
					if (ext.contains("compress")) {
						CLog.e("CompressedTexture", ext);
					}
				}
			}
		}
	}

	private byte[] getBuffer(int dataSize) {
		return new byte[dataSize];
	}

	/**
	 * Masks away sign extension, so (byte) 0xFF gives 255 instead of -1.
	 */
	public static int uInt(byte b) {
		return ((int) b) & 0xff;
	}

	/**
	 * Reads four bytes little-endian, so bytes 00 02 00 00 give 512. Values of 2^31 or more come
	 * out negative because the result is an int.
	 */
	public static int getUINT32(byte[] buffer, int offset) {
		int bytes = uInt(buffer[offset++]) << 0;
		bytes += uInt(buffer[offset++]) << 8;
		bytes += uInt(buffer[offset++]) << 16;
		bytes += uInt(buffer[offset++]) << 24;

		return bytes;
	}

	protected Bitmap decodeBitmap(InputStream texture) throws IOException {
		Bitmap bitmapTexture = BitmapFactory.decodeStream(texture);
		if (bitmapTexture == null) {
			throw new IOException("Texture bitmap decode failed :");
		}
		return bitmapTexture;
	}

	private abstract class Format {
		int codeGL;
		String name;
		int dataSize;
		int height;
		int width;

		abstract void decodeHeader(InputStream stream) throws IOException;
	}

	private class S3TC_Format extends Format {
		byte[] header = new byte[124];

		@Override
		public void decodeHeader(InputStream stream) throws IOException {
			stream.read(header);

			width = getUINT32(header, 12);
			height = getUINT32(header, 8);

			byte subCode = header[83];

			if (subCode == 49) { // DXT1
				name = "S3TC-DXT1";
				codeGL = GL_COMPRESSED_RGB_S3TC_DXT1_EXT;
				dataSize = (width * height) / 2; // 4 bits par pixel
			} else {
				// All formats except DXT1 and plain ATC keep this one-byte-per-pixel size. A
				// 256x256 DXT5 or ATC-I image expects 65536 bytes, while a 256x256 DXT1 image
				// expects 32768.
				dataSize = width * height; // 8 bits par pixel
				if (subCode == 51) { // DXT3
					name = "S3TC-DXT3";
					codeGL = GL_COMPRESSED_RGBA_S3TC_DXT3_EXT;
				} else if (subCode == 53) { // DXT5
					name = "S3TC-DXT5";
					codeGL = GL_COMPRESSED_RGBA_S3TC_DXT5_EXT;
				} else if (subCode == 73) { // ATC-I
					decodeATCI();
				} else if (subCode == 65) { // ATC-A
					decodeATCA();
				} else if (subCode == 32) { // ATC
					decodeATC();
				} else {
					throw new IOException("Format S3TC inconnu : DXT" + subCode);
				}
			}
		}

		private void decodeATCI() {
			name = "ATC_RGBA";
			codeGL = 0x87EE;
		}

		private void decodeATCA() {
			name = "ATC_RGBA_EXPLICIT";
			codeGL = 0x8C93;
		}

		private void decodeATC() {
			name = "ATC_RGB";
			codeGL = 0x8C92;
			// Plain ATC overrides the size set before the branch, so a 128x128 image needs 8192
			// bytes.
			dataSize = (width * height) / 2;
		}
	}

	private class BLP_Format extends Format {
		byte[] header = new byte[32];

		public void decodeHeader(InputStream stream) throws IOException {
			stream.read(header, 0, 32);

			short offset = 0;
			int type = getUINT32(header, offset);
			offset += 4;

			int encoding = header[offset++];
			byte AlphaDepth = header[offset++];
			byte AlphaEncoding = header[offset++];
			byte mipMapLevel = header[offset++];

			width = getUINT32(header, offset);
			offset += 4;
			height = getUINT32(header, offset);
			offset += 4;
			int firstOffset = getUINT32(header, offset);
			offset += 4;

			// LocationMipmaps
			stream.skip(48);
			stream.read(header, 0, 4);
			dataSize = getUINT32(header, 0);
			offset += 4;
			stream.skip(60);

			final short headerSize = 1172;
			// The stream has now consumed 4 + 32 + 48 + 4 + 60 = 148 bytes, and the 1024-byte
			// palette brings that to 1172. This check therefore guarantees the payload begins
			// right after the palette.
			if(firstOffset != headerSize)
				throw new IOException("Format BLP2 inconnu : offset=" + firstOffset);

			if(type != 1)
				throw new IOException("Format BLP2 inconnu : type=" + type);

			if(encoding == 1) {
				name = "BLP-RAW1";
				codeGL = GL10.GL_PALETTE8_RGBA8_OES;
				// Raw mode reads the palette together with one index byte per pixel, so a 64x64
				// image needs 1024 + 4096 = 5120 bytes.
				dataSize = 256*4 + width*height;
			}
			else {
				// Compressed modes discard the palette, which leaves the stream at byte 1172,
				// where the payload starts.
				stream.skip(256*4);

				if(encoding == 2) {
					if(AlphaDepth == 0) {
						name = "BLP2-DXT1";
						codeGL = GL_COMPRESSED_RGB_S3TC_DXT1_EXT;
						// DXT1 and DXT1a payloads must be half a byte per pixel, and DXT3 and DXT5
						// payloads a full byte. Any other size or alpha combination is rejected
						// before anything is read.
						if(dataSize != (width * height) / 2)
							throw new IOException("Format BLP2 inconnu : dataSize=" + dataSize + " (devrait etre " + (width * height) / 2 + ")");
					}
					else if(AlphaDepth == 1) {
						name = "BLP2-DXT1a";
						codeGL = GL_COMPRESSED_RGBA_S3TC_DXT1_EXT;
						if(dataSize != (width * height) / 2)
							throw new IOException("Format BLP2 inconnu : dataSize=" + dataSize + " (devrait etre " + (width * height) / 2 + ")");
					}
					else if(AlphaDepth == 4 || (AlphaDepth == 8 && AlphaEncoding == 1)) {
						name = "BLP2-DXT3";
						codeGL = GL_COMPRESSED_RGBA_S3TC_DXT3_EXT;
						if(dataSize != width * height)
							throw new IOException("Format BLP2 inconnu : dataSize=" + dataSize + " (devrait etre " + (width * height) + ")");
					}
					else if(AlphaDepth == 8 && AlphaEncoding == 7) {
						name = "BLP2-DXT5";
						codeGL = GL_COMPRESSED_RGBA_S3TC_DXT5_EXT;
						if(dataSize != width * height)
							throw new IOException("Format BLP2 inconnu : dataSize=" + dataSize + " (devrait etre " + (width * height) + ")");
					}
					else {
						throw new IOException(String.format("Format BLP2 inconnu : enc=%s aD=%s aE=%s", encoding, AlphaDepth, AlphaEncoding));
					}
				}
				else {
					throw new IOException("Format BLP2 inconnu : encoding=" + encoding);
				}
			}
		}
	}

	private class KTX_Format extends Format {
		byte[] header = new byte[60];

		@Override
		public void decodeHeader(InputStream stream) throws IOException {
			name = "PVRTC";

			// These 60 bytes finish the 64-byte KTX header. glInternalFormat, pixelWidth,
			// pixelHeight and bytesOfKeyValueData land at array offsets 24, 32, 36 and 56.
			stream.read(header);

			width = getUINT32(header, 32);
			height = getUINT32(header, 36);
			codeGL = getUINT32(header, 24);

			int keyAndValueByteSize = getUINT32(header, 56);
			// The key/value metadata is skipped. The four bytes after it give the size of the
			// first image level.
			if(stream.skip(keyAndValueByteSize) != keyAndValueByteSize)
				throw new IOException("Fichier KTX trop court.");

			if(stream.read(header, 0, 4) != 4)
				throw new IOException("Fichier KTX trop court.");

			dataSize = getUINT32(header, 0);
		}
	}
}
