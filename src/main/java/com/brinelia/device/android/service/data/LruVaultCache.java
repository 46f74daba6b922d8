/*
 * Caches byte values in two levels, partitioned by namespace: each namespace gets its own
 * in-memory LruCache and its own DiskLruCache directory under the app's cache root. Puts write to
 * memory first, then disk; gets try memory and fall back to disk without copying disk hits back
 * into memory. String keys become UTF-8 bytes, and disk entries are filed under the hex form of
 * those bytes. Namespaces are created lazily on first put, while construction reopens every
 * existing namespace directory. close closes all open disk caches.
 */
package com.brinelia.device.android.service.data;

import android.content.Context;
import android.os.Environment;
import android.util.LruCache;

import com.google.common.base.Optional;
import com.jakewharton.disklrucache.DiskLruCache;
import com.brinelia.device.common.cache.VaultCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.util.encoders.Hex;

public class LruVaultCache implements VaultCache {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private Context mContext;
    // default memory cache size
    private final static int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 3; // 3MB
    // default hard disk cache size
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20MB
    //app version
    private static final int APP_VERSION = 1;
    //one entry per key
    private static final int VALUE_COUNT = 1;
    //default buffering
    private static final int DEFAULT_BUFF_SIZE = 4096;
    //memory cache
    private int mMemoryCacheSize;
    /**
     * Maps namespace to its memory cache; each cache gets the full mMemoryCacheSize budget, so
     * total memory use grows with the number of namespaces.
     */
    private Map<String, LruCache<ByteBuffer, byte[]>> mMemoryCache;
    //disk cache
    private Map<String, DiskLruCache> mDiskLruCache;

    public LruVaultCache(Context context) {
        mContext = context;
        initMemoryCache();
        initDiskCache();
    }

    private void initMemoryCache() {
        // The budget is one eighth of the maximum heap, capped at 3 MB: a 16 MB heap gives 2 MB,
        // while a 64 MB heap gives 8 MB, which is cut to 3 MB.
        int memClass = Math.round(Runtime.getRuntime().maxMemory() / 8);
        mMemoryCacheSize = memClass > DEFAULT_MEM_CACHE_SIZE
                ? DEFAULT_MEM_CACHE_SIZE : memClass;
        //use Hashtable because its thread safe
        mMemoryCache = new Hashtable<>();
    }

    private void initDiskCache() {
        File diskCacheDir = getDiskCacheDir();
        //use Hashtable because its thread safe
        mDiskLruCache = new Hashtable<>();
        // A freshly created root has no namespaces to reopen; otherwise each subdirectory already
        // present is treated as a namespace from an earlier run.
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdir();
        } else {
            initDiskLruCache(diskCacheDir);
        }
    }

    private void initDiskLruCache(File diskCacheDir) {
        File[] files = diskCacheDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                try {
                    String namespace = file.getName();
                    logger.debug("init disk cache {}", namespace);
                    // Entries with an empty name are skipped rather than opened.
                    if (!namespace.isEmpty()) {
                        // Each directory is reopened with the same version, value count and 20 MB
                        // limit used on creation; any failure aborts construction with a
                        // RuntimeException.
                        DiskLruCache diskLruCache = DiskLruCache.open(file, APP_VERSION, VALUE_COUNT,
                                DEFAULT_DISK_CACHE_SIZE);
                        mDiskLruCache.put(namespace, diskLruCache);
                    }
                } catch (IOException e) {
                    logger.error(e.getLocalizedMessage());
                    throw new RuntimeException(e);
                }
            }
        }
    }

    //keys are wrapped, so equal key bytes find the same entry
    private LruCache<ByteBuffer, byte[]> createMemoryCache(String namespace) {
        LruCache<ByteBuffer, byte[]> memoryCache = new LruCache<ByteBuffer, byte[]>(mMemoryCacheSize) {
            @Override
            protected int sizeOf(ByteBuffer key, byte[] value) {
                // Weight is counted in bytes of key plus value, so a 16-byte key with a 1000-byte
                // value counts as 1016 toward the budget before least-recently-used eviction
                // starts.
                return key.remaining() + value.length;
            }
        };
        mMemoryCache.put(namespace, memoryCache);
        return memoryCache;
    }

    private DiskLruCache createDiskCache(String namespace) {
        File diskFile = getNamespaceCacheDir(namespace);
        DiskLruCache diskCache = null;
        try {
            diskCache = DiskLruCache.open(diskFile, APP_VERSION, VALUE_COUNT, DEFAULT_DISK_CACHE_SIZE);
        } catch (IOException e) {
            logger.error(e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
        mDiskLruCache.put(namespace, diskCache);
        return diskCache;
    }

    private File getDiskCacheDir() {
        String cachePath;
        // External cache is chosen when media is mounted or storage is not removable, otherwise
        // internal cache; getNamespaceCacheDir makes the same choice, so namespace directories sit
        // under the root that initDiskLruCache scans.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = mContext.getExternalCacheDir().getPath();
        } else {
            cachePath = mContext.getCacheDir().getPath();
        }
        return new File(cachePath);
    }

    private File getNamespaceCacheDir(String namespace) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = mContext.getExternalCacheDir().getPath();
        } else {
            cachePath = mContext.getCacheDir().getPath();
        }
        cachePath = cachePath + File.separator + namespace;
        return new File(cachePath);
    }

    private void addToMemory(String namesapce, byte[] key, byte[] value) {
        // The first put to a namespace creates and registers its memory cache.
        if (mMemoryCache.containsKey(namesapce)) {
            mMemoryCache.get(namesapce).put(ByteBuffer.wrap(key), value);
        } else {
            LruCache<ByteBuffer, byte[]> memory = createMemoryCache(namesapce);
            memory.put(ByteBuffer.wrap(key), value);
        }
    }

    private void addToDisk(String namesapce, byte[] key, byte[] value) {
        if (mDiskLruCache.containsKey(namesapce)) {
            DiskLruCache diskCache = mDiskLruCache.get(namesapce);
            writeDiskCache(diskCache, key, value);
        } else {
            DiskLruCache disk = createDiskCache(namesapce);
            writeDiskCache(disk, key, value);
        }
    }

    private void writeDiskCache(DiskLruCache disk, byte[] key, byte[] value) {
        try {
            // Keys are stored as lowercase hex, so bytes {0x0a, 0xff} become "0aff"; edit returns
            // null while another edit of that entry is open, and the write is then skipped without
            // error.
            DiskLruCache.Editor editor = disk.edit(Hex.toHexString(key));
            if (editor != null) {
                OutputStream out = null;
                try {
                    out = editor.newOutputStream(0);
                    out.write(value);
                    out.flush();
                } catch (IOException e) {
                    // Aborting discards the partial value before the exception is rethrown and
                    // wrapped below.
                    editor.abort();
                    throw e;
                } finally {
                    if (out != null) out.close();
                }
                // Commit runs only after the stream has been closed in the finally block.
                editor.commit();
            }
        } catch (IOException e) {
            logger.error(e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    private Optional<byte[]> getFromMemory(String namesapce, byte[] key) {
        if (mMemoryCache.containsKey(namesapce)) {
            LruCache<ByteBuffer, byte[]> memory = mMemoryCache.get(namesapce);
            // A missing key yields absent through fromNullable.
            return Optional.fromNullable(memory.get(ByteBuffer.wrap(key)));
        }
        return Optional.absent();
    }

    private Optional<byte[]> getFromDisk(String namesapce, byte[] key) {
        if (mDiskLruCache.containsKey(namesapce)) {
            byte[] bytes = null;
            try {
                DiskLruCache diskCache = mDiskLruCache.get(namesapce);
                // A null snapshot means no committed entry exists under this hex key.
                DiskLruCache.Snapshot snapshot = diskCache.get(Hex.toHexString(key));
                if (snapshot == null) {
                    return Optional.absent();
                }
                try {
                    InputStream input = snapshot.getInputStream(0);
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    byte[] buffer = new byte[DEFAULT_BUFF_SIZE];
                    int read;
                    // Copies the stored value in 4096-byte chunks until end of stream.
                    while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                        bout.write(buffer, 0, read);
                    }
                    bout.flush();
                    bytes = bout.toByteArray();
                } finally {
                    // Closing the snapshot releases its open stream even when reading fails.
                    snapshot.close();
                }
            } catch (IOException e) {
                // Read errors are printed and reported as a miss, since bytes stays null, unlike
                // the write path, which throws.
                e.printStackTrace();
            }
            return Optional.fromNullable(bytes);
        }
        return Optional.absent();
    }

    private byte[] getKeyBytes(String key) {
        return Charset.forName("UTF-8").encode(key).array();
    }

    @Override
    public Optional<byte[]> get(String namespace, byte[] key) {
        // A null namespace or key counts as a miss rather than an error.
        if (namespace == null || key == null) return Optional.absent();
        Optional<byte[]> data = getFromMemory(namespace, key);
        if (data.isPresent()) return data;
        return getFromDisk(namespace, key);
    }

    @Override
    public Optional<byte[]> get(String namespace, String key) {
        if (namespace == null || key == null) return Optional.absent();
        return get(namespace, getKeyBytes(key));
    }

    @Override
    public void put(String namespace, byte[] key, byte[] value) {
        // Null arguments are ignored; because memory is written first, a disk failure leaves the
        // value cached in memory only.
        if (namespace == null || key == null || value == null) return;
        addToMemory(namespace, key, value);
        addToDisk(namespace, key, value);
    }

    @Override
    public void put(String namespace, String key, byte[] value) {
        if (namespace == null || key == null || value == null) return;
        put(namespace, getKeyBytes(key), value);
    }

    @Override
    public Optional<byte[]> remove(String namespace, String key) {
        // Encodes the key the same way as put and get, so string and byte forms address the same
        // entry.
        return remove(namespace, getKeyBytes(key));
    }

    @Override
    public Optional<byte[]> remove(String namespace, byte[] key) {
        // Removes the key from both levels and returns the memory copy if present, otherwise the
        // disk copy.
        byte[] value = null;
        if (mMemoryCache.containsKey(namespace)) {
            value = mMemoryCache.get(namespace).remove(ByteBuffer.wrap(key));
        }
        if (mDiskLruCache.containsKey(namespace)) {
            // The disk value is read before deletion so it can still be returned.
            Optional<byte[]> disk = getFromDisk(namespace, key);
            if (disk.isPresent()) {
                try {
                    mDiskLruCache.get(namespace).remove(Hex.toHexString(key));
                } catch (IOException e) {
                    logger.error(e.getLocalizedMessage());
                    throw new RuntimeException(e);
                }
                if (value == null) {
                    value = disk.get();
                }
            }
        }
        return Optional.fromNullable(value);
    }

    @Override
    public void evictAll(String namespace) {
        if (mMemoryCache.containsKey(namespace)) {
            mMemoryCache.get(namespace).evictAll();
            // Dropping the namespace means the next put creates a fresh memory cache.
            mMemoryCache.remove(namespace);
        }
        if (mDiskLruCache.containsKey(namespace)) {
            try {
                // delete closes the disk cache and removes its stored files; the map entry is
                // dropped so a later put reopens a new cache.
                mDiskLruCache.get(namespace).delete();
                mDiskLruCache.remove(namespace);
            } catch (IOException e) {
                logger.error(e.getLocalizedMessage());
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Closes every disk cache but leaves them registered, and memory caches are left
        // untouched.
        Collection<DiskLruCache> list = mDiskLruCache.values();
        for (DiskLruCache disk : list) {
            disk.close();
        }
    }


}
