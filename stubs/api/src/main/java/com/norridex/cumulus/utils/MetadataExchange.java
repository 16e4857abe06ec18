// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MetadataExchange {

    public static void exportItems(MultiItemCollection multiItemCollection, List<ItemIdentifier> list, OutputStream outputStream, MetadataExchange.Format format, MetadataExchange.FieldFilter fieldFilter, MetadataExchange.ProgressListener progressListener) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static void importItems(InputStream inputStream, long l, String string, ItemCollection itemCollection, MetadataExchange.Format format, MetadataExchange.FieldFilter fieldFilter, MetadataExchange.ProgressListener progressListener) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public interface FieldFilter {

        boolean acceptField(FieldDefinition fieldDefinition);
    }

    public enum Format {

        XML,
        CUMULUS_5_UTF8,
        CUMULUS_5_LOCAL_ENCODING,
        XMP;

        public boolean supportsFieldFilter() {
            throw new UnsupportedOperationException("stand-in: TODO");
        }
    }

    public interface ProgressListener {

        boolean isCanceled();
        void progressing(long l, long l2);
        void setIndeterminate();
    }
}
