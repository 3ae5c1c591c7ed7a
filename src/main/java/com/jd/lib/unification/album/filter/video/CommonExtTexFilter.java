/*
 * Pass-through filter pairing the default vertex shader with a fragment shader that samples an
 * external OES texture and outputs its color unchanged.
 */
package com.jd.lib.unification.album.filter.video;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 滤镜组的第一个滤镜：把播放器输出的外部纹理（OES）转成普通纹理
 */
public class CommonExtTexFilter extends GPUImageFilter {
    /**
     * The extension directive has to precede the shader's other statements.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public CommonExtTexFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
