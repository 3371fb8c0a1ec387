/*
 * Supplies one shared GL program that draws each tail particle quad aligned with its motion.
 * getShader compiles the sources once, onShaderCreated looks up the two extra attribute locations,
 * onShaderBind feeds a TailParticle3DEffect's current and previous position buffers into them, and
 * onShaderUnbind disables them. The vertex shader turns the quad by the screen-plane angle from
 * previous to current position and stretches it between the two.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import android.opengl.GLES20;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.shader.program.AdvanceShader;

public class TailParticle3DShader extends AdvanceShader {

	/**
	 * Created on the first getShader call and returned to every later caller.
	 */
	private static AdvanceShader sInstance;
	
	/**
	 * Attribute locations stay -1 until onShaderCreated runs or when the program has no such
	 * attribute; each bind and unbind step is skipped while its value is -1.
	 */
	int maPrevPositionHandler = -1;
	int maCurrPositionHandler = - 1;
	
	public TailParticle3DShader(String vertex, String fragment) {
		super(vertex, fragment);
	}


	public TailParticle3DShader(int resIdVertex, int resIdFragment) {
		super(resIdVertex, resIdFragment);
	}
	
	public static AdvanceShader getShader(){
		if(null == sInstance){

			 // Both positions go through MATRIX_MV; atan of their view-space difference gives the
			 // angle, the corner is rotated by it, and corners with positive x are offset from
			 // curr, the rest from prev, each offset scaled by MATRIX_MV[1][1] before MATRIX_P
			 // projects it.
			 String VERTEX = "" +
				 	"precision mediump float;\n" +
					"attribute vec4 a_position;\n" +
					"attribute vec4 a_color;\n" +
					"attribute vec2 a_texCoord;\n" +			
					"//attribute vec4 a_normal;\n"+
					"\n"+
					"attribute vec4 a_currposition;\n" +
					"attribute vec4 a_prevposition;\n" +
					"\n"+
					"uniform mat4 MATRIX_MVP;\n" +  		
					"uniform mat4 MATRIX_P;\n" +			
					"uniform mat4 MATRIX_MV;\n" +						
					"\n"+
					"varying vec2 v_texCoord;\n" +	
					"varying vec4 v_color;\n" +			
					"\n"+
					"void main()\n" +
					"{\n" +
					"\n" +		
					"    v_texCoord = a_texCoord;\n" +
					"\n"+
					"    v_color = a_color;\n" +	
					"\n"+		
					"    vec4 curr = MATRIX_MV * vec4(a_currposition.x, a_currposition.y, a_currposition.z, 1.0);\n" +
					"\n"+
					"    vec4 prev = MATRIX_MV * vec4(a_prevposition.x, a_prevposition.y, a_prevposition.z, 1.0);\n" +
					"\n"+
					"    vec4 dir = curr - prev;\n" +
					"\n"+
					"    float rotZ = atan(dir.y ,dir.x);\n" +
					"\n"+
					"    mat4 matrot = mat4( cos( rotZ ), -sin( rotZ ), 0.0, 0.0,\n" +
					"    \t\t\t                sin( rotZ ),  cos( rotZ ), 0.0, 0.0,\n" +
					"    \t\t\t                0.0,0.0, 1.0, 0.0,\n" +
					"    \t\t\t\t            0.0,0.0, 0.0, 1.0 );\n" +
					"\n"+
					"    vec4 pos = a_position * matrot;\n" +
					"\n"+
					"    if(a_position.x > 0.){\n" +
					"\n"+
					"         gl_Position = MATRIX_P * (curr + vec4(pos.x * MATRIX_MV[1][1], pos.y * MATRIX_MV[1][1], pos.z * MATRIX_MV[1][1], 0.0));\n" +
					"\n"+
					"    }else{\n" +
					"\n"+
					"         gl_Position = MATRIX_P * (prev + vec4(pos.x * MATRIX_MV[1][1], pos.y * MATRIX_MV[1][1], pos.z * MATRIX_MV[1][1], 0.0));\n" +
					"\n"+
					"    }\n" +
					"\n"+
					"}";
			 		

			 // Each fragment is the texture sample multiplied by the vertex color.
			 String FRAGMENT = "" +
				 	"precision mediump float;\n" +
					"uniform sampler2D u_mainTex; \n" +
					"varying vec2 v_texCoord; \n" +
					"varying vec4 v_color;\n" +
					" \n" +
					"void main() \n" +
					"{ \n" +
					"    vec4 col = texture2D(u_mainTex, v_texCoord)*v_color;\n" +
				    "    gl_FragColor = col;\n" +
				    "} \n";
			 
			sInstance = new TailParticle3DShader(VERTEX, FRAGMENT);
		}
		
		return sInstance;
	}
	
	@Override
	public void onShaderCreated() {
		maPrevPositionHandler = GLES20.glGetAttribLocation(id, "a_prevposition");
		maCurrPositionHandler = GLES20.glGetAttribLocation(id, "a_currposition");
    }
	
	@Override
    public void onShaderBind(Object3d target) {
		// Other targets get no tail attributes bound.
		if(target instanceof TailParticle3DEffect) {
			TailParticle3DEffect tail = (TailParticle3DEffect)target;
			
            if (maCurrPositionHandler != -1) {
            	// Rewinds the buffer so GL reads from its first point, three floats per vertex
            	// with stride 0.
            	tail.getCurrPositionBuffer().buffer().position(0);
            	GLES20.glVertexAttribPointer(maCurrPositionHandler, 3, 5126, false, 0, tail.getCurrPositionBuffer().buffer());
            	GLES20.glEnableVertexAttribArray(maCurrPositionHandler);
            }	
            
            if (maPrevPositionHandler != -1) {
            	tail.getPrevPositionBuffer().buffer().position(0);
            	GLES20.glVertexAttribPointer(maPrevPositionHandler, 3, 5126, false, 0, tail.getPrevPositionBuffer().buffer());
            	GLES20.glEnableVertexAttribArray(maPrevPositionHandler);
             }	
		}		
    }
	
	@Override
    public void onShaderUnbind() {
        // Disables only the arrays whose locations were found, matching onShaderBind.
        if (maCurrPositionHandler != -1) {
        	GLES20.glDisableVertexAttribArray(maCurrPositionHandler);
        }     
        
        if (maPrevPositionHandler != -1) {
        	GLES20.glDisableVertexAttribArray(maPrevPositionHandler);
        }     
    }

}
