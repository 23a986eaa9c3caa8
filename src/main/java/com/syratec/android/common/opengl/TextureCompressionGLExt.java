package com.syratec.android.common.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * <b>TextureCompressionGLExt</b> reports which texture_compression
 * extensions the current OpenGL|ES implementation supports.
 * </p>
 */

public class TextureCompressionGLExt
{
    /**
     * <p>
     * <b>detect</b> method is used to retrieve the list of supported
     * texture_compression extensions.
     * </p>
     *
     * @param gl OpenGL|ES 1.x interface
     * @returns an object containing the correct value for each supported
     *          texture_compression extensions
     *
     * @see GL10
     */
    
    public static final TextureCompressionGLExt detect
        (
                GL10 gl
        )
        {
        // Only the first call queries gl; later calls return that cached result and ignore their
        // argument.
        if ( _instance == null ) _instance = new TextureCompressionGLExt ( gl );
        return ( _instance );
        }
    
    
    /* PRIVATE STUFF */
    
    
    private static TextureCompressionGLExt _instance = null;
    
    private TextureCompressionGLExt
        ( 
                GL10 gl 
        )
        {         
        // Needs a current GL context on the calling thread.
        String EXTs = gl.glGetString ( GL10.GL_EXTENSIONS );
        
        // Plain substring tests ignore the vendor prefix, so GL_EXT_texture_compression_dxt1 and
        // GL_NV_texture_compression_dxt1 both match.
        S3TC_DXT1_FORMAT = EXTs.contains ( "texture_compression_dxt1" );
        S3TC_DXT1a_3_5_FORMAT = EXTs.contains ( "texture_compression_s3tc" );
        PALETTED_FORMAT = EXTs.contains ( "compressed_paletted_texture" );
        // Any one of these three extension names sets the ATC flag.
        ATC_FORMAT = ( EXTs.contains ("compressed_ATC_texture") || EXTs.contains("texture_compression_atitc") || EXTs.contains("compressed_3DC_texture") );
        PVRTC_FORMAT = EXTs.contains ( "texture_compression_pvrtc" );
        }
    
    public final boolean S3TC_DXT1_FORMAT;
    public final boolean S3TC_DXT1a_3_5_FORMAT;
    public final boolean PALETTED_FORMAT;
    public final boolean ATC_FORMAT;
    public final boolean PVRTC_FORMAT;
    
    @Override
    public String toString ()
        {
        // Lists only the flags that are set, e.g. "TextureCompressionGLExt:[ DXT1 ATC ]".
        StringBuffer sb = new StringBuffer ( "TextureCompressionGLExt:[ " );
        if ( S3TC_DXT1_FORMAT ) sb.append ( "DXT1 " );
        if ( S3TC_DXT1a_3_5_FORMAT ) sb.append ( "DXT1a/3/5 " );
        if ( ATC_FORMAT ) sb.append ( "ATC " );
        if ( PVRTC_FORMAT ) sb.append ( "PVRTC " );
        if ( PALETTED_FORMAT ) sb.append ( "PALETTED " );
        return ( sb.append ("]").toString() );
        }

}

/* EOF */
