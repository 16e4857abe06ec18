// Example of the print processor (003), run against the host stand-in's sample server.
package com.norridex.cumulus.host;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.common.printprocessor.PercentSignsPlaceHolderProvider;
import com.norridex.cumulus.common.printprocessor.PrintProcessor;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetAdvanced;
import com.norridex.cumulus.prefs.PrintSetDocumentBlib;
import com.norridex.cumulus.prefs.PrintSetDocumentStore;
import com.norridex.cumulus.prefs.RecordField;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Prints all records of the sample catalog to a PDF: 2 x 2 records a page, each with its
 * thumbnail and some fields below it, under a header and over a footer with placeholders.
 * Arguments: the server's data folder (default stubs/data) and the PDF (default records.pdf).
 */
public final class PrintExample {

    private static final List<String> FIELDS = Arrays.asList("Record Name", "Capture Date", "File Data Size",
            "Status", "Keywords", "Label", "Categories");

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.WARN);
        System.setProperty("com.norridex.cumulus.server.data", args.length > 0 ? args[0] : "stubs/data");
        File pdf = new File(args.length > 1 ? args[1] : "records.pdf");

        Server server = Server.openConnection(false, "localhost", "admin", "admin");
        Catalog catalog = server.openCatalog(1);
        RecordItemCollection all = catalog.newRecordItemCollection(true);
        all.findAll();
        MultiRecordItemCollection records = server.newMultiRecordItemCollection();
        records.addItemCollection(all);

        PrintSet printSet = new PrintSet();
        PrintSetAdvanced layout = printSet.getPrintSetAdvanced();
        layout.setGridRows(2);                  // 2 x 2 records a page
        layout.setFieldToThumbnailAlignment(1); // fields below the thumbnail
        layout.setThumbnailAlignment(4);        // thumbnail centred
        for (FieldDefinition field : catalog.getRecordLayout()) {
            if (FIELDS.contains(field.getName())) {
                RecordField shown = new RecordField(field.getFieldUID().toString(), field.getFieldType(), field.getValueInterpretation());
                shown.setTextNumberOfLines(2); // text and string-list values may wrap once
                layout.getRecordFieldList().addRecordField(shown);
            }
        }
        text(layout.getHeader72(), "%catalogs: page %page of %pages", 14, true);
        text(layout.getFooter72(), "Printed by %user from %server on %date at %time", 9, false);

        // any other %word in the header or footer is asked of the user in a dialog
        new PrintProcessor(printSet, records, null).printToPDF(pdf, null, new PercentSignsPlaceHolderProvider());
        System.out.println("Wrote " + records.getItemCount() + " records to " + pdf.getAbsolutePath());
    }

    private static void text(PrintSetDocumentStore store, String text, int size, boolean bold) {
        PrintSetDocumentBlib blib = new PrintSetDocumentBlib();
        blib.setText(text);
        blib.setFontSize(size);
        blib.setBold(bold);
        store.getPrintSetDocumentBlibs().add(blib);
    }
}
