package net.belrilor.meteireann.utils;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A tile provider whose tiles come through the image loader's disk cache, the same cache the
 * forecast maps screen preloads the next frames into. Subclasses give each tile's address.
 */
public abstract class CachingUrlTileProvider implements TileProvider {

    private final int width;
    private final int height;
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public CachingUrlTileProvider(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /** The tile's address, or null where there is no tile. */
    public abstract String getTileUrl(int x, int y, int zoom);

    @Override
    public Tile getTile(int x, int y, int zoom) {
        String url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        File cached = imageLoader.getDiskCache().get(url);
        if (cached == null || !cached.exists()) {
            imageLoader.loadImageSync(url, options);
            cached = imageLoader.getDiskCache().get(url);
        }
        try {
            return cached != null && cached.exists() ? new Tile(width, height, Files.readAllBytes(cached.toPath())) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
