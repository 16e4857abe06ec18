/*
 * Installs a Swing drop target that accepts only the custom categories data flavor, turns the
 * dropped text into a set of catalog/category identifier pairs and passes the set to a handler
 * supplied by the caller. The static block maps the native clipboard name to this flavor when the
 * class is loaded, so drags from the native side arrive under it. Drag entry is rejected for data
 * without the flavor. An accepted drop reads the stream, splits it on commas and parses each
 * "catalog:category" token.
 */
package com.norridex.common.utils.ui.swing.dnd;

import com.norridex.common.utils.io.StreamCopier;
import com.norridex.cumulus.ItemIdentifier;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class CategoriesDnD extends DropTarget {

    /**
     * A MIME type with no representation class parameter gives a DataFlavor whose data arrives as
     * an InputStream, which is why the drop code checks for InputStream.
     */
    private static final DataFlavor cumulusCategoriesFlavor = new DataFlavor("application/x-canto-cumulus-categories-dnd", "Canto Cumulus - Categories DnD");

    /**
     * Called only with a non-empty set, and only from within an accepted drop.
     */
    public interface DropHandler {
        void drop(Set<ItemIdentifier> itemIDs);
    }

    public CategoriesDnD(Component component, final DropHandler dropHandler) throws HeadlessException {
        super(component, new DropTargetListener() {
            public void dragEnter(DropTargetDragEvent dtde) {
                if (!isDragAcceptable(dtde)) {
                    dtde.rejectDrag();
                }
            }

            public void dragOver(DropTargetDragEvent dtde) {
            }

            public void dropActionChanged(DropTargetDragEvent dtde) {
            }

            public void dragExit(DropTargetEvent dte) {
            }

            public void drop(DropTargetDropEvent dtde) {
                if (!isDropAcceptable(dtde)) {
                    dtde.rejectDrop();
                    return;
                }
                // The drop is accepted with the user's chosen action before the transferable data
                // is read, as the drag-and-drop API expects.
                dtde.acceptDrop(dtde.getDropAction());
                Transferable transferable = dtde.getTransferable();
                boolean flavorSupported = transferable.isDataFlavorSupported(cumulusCategoriesFlavor);
                if (flavorSupported) {
                    try {
                        Object transferData = transferable.getTransferData(cumulusCategoriesFlavor);
                        if (transferData instanceof InputStream) {
                            InputStream inputStream = (InputStream) transferData;
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            StreamCopier.copySecure(inputStream, byteArrayOutputStream);
                            // The bytes are decoded with the platform default charset.
                            String s = byteArrayOutputStream.toString();
                            Set<ItemIdentifier> droppedIDs = new HashSet<ItemIdentifier>();
                            // For example, the text "3:17,3:18" yields the identifiers (3,17) and
                            // (3,18).
                            StringTokenizer stringTokenizer = new StringTokenizer(s, ",");
                            while (stringTokenizer.hasMoreTokens()) {
                                try {
                                    String token = stringTokenizer.nextToken();
                                    // A token without ':' makes indexOf return -1 and substring
                                    // throw, and a non-numeric part makes parseInt throw; the
                                    // inner catch skips that token and keeps the rest.
                                    int catalogID = Integer.parseInt(token.substring(0, token.indexOf(':')));
                                    int categoryID = Integer.parseInt(token.substring(token.indexOf(':') + 1));
                                    droppedIDs.add(new ItemIdentifier(catalogID, categoryID));
                                }
                                catch (Exception e) {
                                }
                            }
                            // If every token was malformed or the text was empty, the handler is
                            // not called.
                            if (!droppedIDs.isEmpty()) {
                                dropHandler.drop(droppedIDs);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Completion is reported as successful for every accepted drop, whatever happened
                // while parsing.
                dtde.dropComplete(true);
            }

            public boolean isDragAcceptable(DropTargetDragEvent event) {
                return event.isDataFlavorSupported(cumulusCategoriesFlavor);
            }

            public boolean isDropAcceptable(DropTargetDropEvent event) {
                return event.isDataFlavorSupported(cumulusCategoriesFlavor);
            }
        });
    }

    static {
        ((SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap()).addFlavorForUnencodedNative("CantoCumulusCategoryIDList", cumulusCategoriesFlavor);
    }

}
