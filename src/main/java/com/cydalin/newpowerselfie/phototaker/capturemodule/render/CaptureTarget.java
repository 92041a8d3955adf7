/*
 * Compiles a pass-through vertex shader with a subclass's fragment shader into one program and
 * draws a bound 2D texture as a four-vertex triangle strip. Since draw calls init first, a target
 * released between frames is rebuilt on its next draw. A program handle of 0 is the only mark of
 * the unbuilt state. Every call needs a current GLES2 context on the calling thread.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.render;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GLES2 program that draws a texture onto a quad. init builds the program once and release
 * deletes it; both may be called again, as the renderer and the engines release one target twice.
 */
public abstract class CaptureTarget {

    /**
     * Positions pass through unchanged, so vertices are given in clip space; draw feeds two
     * components each, and GL fills z with 0 and w with 1.
     */
    protected static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    protected static final String COPY_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    /**
     * 0 means not built; init and release both test it, which keeps either from acting twice.
     */
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int textureHandle;

    protected abstract String getFragmentShader();

    public void init() {
        if (program != 0) {
            return;
        }
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // The linked program keeps the shaders alive, so only the program handle needs deleting in
        // release.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    public int getProgram() {
        return program;
    }

    /**
     * Each buffer holds four x,y pairs in strip order, for example (-1,-1), (1,-1), (-1,1), (1,1)
     * for a full quad; positions are reset to 0 because the pointer reads from the current
     * position.
     */
    public void draw(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        init();
        GLES20.glUseProgram(program);
        vertices.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // The sampler uniform 0 matches unit 0 chosen here; the arrays and texture are unbound
        // afterwards so they do not carry into the next draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** The view size changed; nothing here depends on it. */
    public void onLayoutChanged() {
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
