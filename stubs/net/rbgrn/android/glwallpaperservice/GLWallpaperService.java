/*
 * Stands in for the GL live wallpaper host library (GLWallpaperService): the engine keeps its
 * renderer and render mode and follows visibility, but draws nothing (no GL thread).
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {
		private Renderer renderer;
		private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				onResume();
			} else {
				onPause();
			}
			super.onVisibilityChanged(visible);
		}

		public void onResume() {
		}

		public void onPause() {
		}
	}
}
