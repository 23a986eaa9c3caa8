package com.syratec.android.wow.toon2.render;

import android.opengl.GLU;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.opengl.CGL;
import com.syratec.android.common.opengl.FixedGLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Sets up the projection and the fixed GL state shared by the renderers; drawing is left to
 * subclasses.
 */
public abstract class AbstractToonRenderer implements FixedGLSurfaceView.Renderer
{
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Aspect ratio is w/h. Depth runs from 0.1 to 150, and the modelview is pulled back 3
        // units, so geometry beyond about 147 units from the origin is clipped.
        try {
            // select projection matrix
            gl.glMatrixMode(GL10.GL_PROJECTION);
                
            // reset projection matrix
            gl.glLoadIdentity();
            // mode perspective ||| 3D
            GLU.gluPerspective(gl, 45.0f, (float) w / (float) h, 0.1f, 150.0f);
        
            CGL.testError(gl);
            
            // select modelview matrix
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            
            // reset modelview matrix
            gl.glLoadIdentity();
        
            // juste pour reculer
            gl.glTranslatef(0.0f, 0.0f, -3.0f);
            
            CGL.testError(gl);
            
        } catch (Exception e) {
            // Errors are logged, not rethrown, so a failure leaves the matrices partly set.
            CLog.e("onSurfaceChanged(openGl)", e);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            // configuration ombrage
            gl.glShadeModel(GL10.GL_FLAT);
            CGL.testError(gl);
            
            // configuration textures
            gl.glEnable(GL10.GL_TEXTURE_2D);
            CGL.testError(gl);
            
            // configuration blending.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            CGL.testError(gl); 
            
            // activer alpha testing
            gl.glEnable(GL10.GL_ALPHA_TEST);
            // The alpha function below discards fragments with alpha under 0.7, so only mostly
            // opaque texels are drawn or written to depth.
            CGL.testError(gl); 
            
            // configuration alpha testing
            gl.glAlphaFunc(GL10.GL_GEQUAL, 0.7f);
            CGL.testError(gl); 
            
            // choisir le mode de depth buffer à utiliser 
            gl.glDepthFunc(GL10.GL_LEQUAL);
            // LEQUAL lets a surface redrawn at the same depth pass the test.
            CGL.testError(gl); 
            
            // activer le depth buffer
            gl.glEnable(GL10.GL_DEPTH_TEST);
            // Components below are byte values over 255, for example 5.9/25.5 = 59/255, about
            // 0.231.
            CGL.testError(gl); 
            
            // definir la couleur (violet - sans transparence) de la "gomme" (effacage d'ecran)                                                                         
            gl.glClearColor(5.9f / 25.5f, 2.5f / 25.5f, 21.1f / 25.5f, 1.0f);
            CGL.testError(gl); 
            
        } catch (Exception e) {
            CLog.e("onSurfaceCreated(openGl)", e);
        }
    }
}
