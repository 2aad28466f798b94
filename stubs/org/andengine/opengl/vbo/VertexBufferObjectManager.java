// Stand-in for AndEngine (GLES2 flavour, top-left origin), written from the app's calls; it draws nothing.
// Nothing is drawn, so there are no vertex buffers to manage.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
