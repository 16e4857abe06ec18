/*
 * Checks PrintProcessor from start to finish. Each test builds a PrintSet in code: a grid of
 * columns and rows, the record fields to print and, if needed, header text with placeholders. It
 * then prints a collection of catalog records to a PDF in a temporary folder and reads each page's
 * text back with the com.lowagie text extractor, checking content, formats and page breaks. Before
 * each test the sample data tree is copied to a fresh folder, so a record a test saves changes
 * only that copy.
 */
package com.norridex.cumulus.common.printprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.prefs.FontDetail;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetDocumentBlib;
import com.norridex.cumulus.prefs.RecordField;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Prints records of the sample catalog (a copy of stubs/data) to PDF and reads the pages' text back. */
public class PrintProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Server server;
    private Catalog catalog;

    @Before
    public void openSampleServer() throws Exception {
        // The path is resolved against the working directory, so the test has to run from a module
        // directory that sits next to stubs.
        Path source = new File("../stubs/data").toPath();
        Path data = tmp.newFolder("data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // The method reference turns the stream's iterator into an Iterable. A plain for-each
            // can then let the IOException from Files.copy propagate, which a lambda passed to
            // forEach could not.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Directory entries are skipped; only directories that hold files are rebuilt,
                // through each file's parent, so empty directories of the source are not copied.
                if (Files.isRegularFile(file)) {
                    Files.createDirectories(data.resolve(source.relativize(file)).getParent());
                    // Files.copy without options fails on an existing target, which cannot happen
                    // here because the data folder is new for every test.
                    Files.copy(file, data.resolve(source.relativize(file)));
                }
            }
        }
        // The property is set before the connection is opened, and it stays set in the JVM until
        // the next setup overwrites it with that test's new folder.
        System.setProperty("com.norridex.cumulus.server.data", data.toString());
        server = Server.openConnection(false, "localhost", "admin", "admin");
        catalog = server.openCatalog(1);
    }

    @Test
    public void printsACollectionOfThreeRecordsWithTheHeaderPlaceholdersReplaced() throws Exception {
        // Two columns by three rows gives six cells per page, so three records fit on the single
        // page the assertions expect.
        PrintSet printSet = printSet(2, 3, "Record Name");
        // The expected text shows which placeholders the processor fills itself: catalog name,
        // page, page count, user and date, the date in the German day.month.year form that print
        // selects.
        header(printSet, "%catalogs: page %page of %pages. %user %date");
        String[] pages = print(printSet, records(1, 2, 3), null, null);

        assertEquals(1, pages.length);
        // (?s) lets the trailing .* run across the page's line breaks, and \s requires the header
        // to end right after the date.
        assertTrue(pages[0], pages[0].matches("(?s)Sample: page 1 of 1\\. Alex Sample \\d\\d\\.\\d\\d\\.\\d{4}\\s.*"));
        assertTrue(pages[0], pages[0].contains("Record Name: Sunset at the Lake") && pages[0].contains("Record Name: Harbour Morning"));
        // Record 4 is not in the collection, and any % left on the page would be a placeholder
        // that was never replaced.
        assertFalse(pages[0], pages[0].contains("Untitled Scan") || pages[0].contains("%"));
    }

    @Test
    public void aPlaceholderNotKnownIsAskedOfTheProvider() throws Exception {
        final List<String> asked = new ArrayList<>();
        // The anonymous provider records every placeholder it is asked for and answers ACME to
        // each one.
        PlaceHolderProvider provider = new PercentSignsPlaceHolderProvider() {
            @Override
            public String getPlaceHolderValue(String placeHolder) {
                asked.add(placeHolder);
                return "ACME";
            }
        };
        // One column by two rows holds two records per page, so three records give the two pages
        // checked below.
        PrintSet printSet = printSet(1, 2, "Record Name");
        header(printSet, "Client %client - page %page of %pages.");
        String[] pages = print(printSet, records(1, 2, 3), null, provider);

        // Comparing as a set lets the provider be asked for %client more than once, for example
        // once per page, while still proving %page and %pages never reach it.
        assertEquals(Collections.singleton("%client"), new HashSet<>(asked));
        assertTrue(pages[0], pages[0].startsWith("Client ACME - page 1 of 2."));
        assertTrue(pages[1], pages[1].startsWith("Client ACME - page 2 of 2."));
    }

    @Test
    public void eachFieldTypeIsFormattedAsThePageShowsIt() throws Exception {
        // The record is changed and saved before printing, so the printed Aspect Ratio comes from
        // the stored value 3.14159.
        Item first = records(1).getItemByID(new ItemIdentifier(1, 1));
        first.setDoubleValue(field("Aspect Ratio").getFieldUID(), 3.14159);
        first.save();
        PrintSet printSet = printSet(1, 2, "Record Name", "Rank", "File Data Size", "Shot Date", "Shot Time",
                "Download Count", "Asset URL Enabled", "Capture Date", "Aspect Ratio", "Print Width", "Status",
                "Keywords", "Categories");
        // Records 1 and 3 fill the two cells of one page; the last three expected lines belong to
        // record 3.
        String page = print(printSet, records(1, 3), null, null)[0];

        // These show the German formats: dates as dd.MM.yyyy, a comma as decimal separator and no
        // grouping in 1250000. The \n after "3,14" checks that 3.14159 is cut to two decimals with
        // nothing after them.
        for (String line : new String[] {"Record Name: Sunset at the Lake", "Rank: 3", "File Data Size: 485 Bytes",
                "Shot Date: 21.06.2021", "Shot Time: 21:14:00", "Download Count: 120", "Asset URL Enabled: true",
                "Capture Date: 21.06.21 21:14:00", "Aspect Ratio: 3,14\n", "Print Width: 1,333 in", "Status: Approved",
                "Keywords: Landscape, Evening", "Categories: Places:Europe", "Download Count: 1250000",
                "Print Width: 0,64 in", "Status: Published"}) {
            assertTrue(line + " in " + page, page.contains(line));
        }
    }

    @Test
    public void recordsThatDoNotFitOnAPageGoOnToTheNext() throws Exception {
        PrintSet printSet = printSet(1, 2, "Record Name");
        header(printSet, "page %page of %pages");

        String[] pages = print(printSet, records(1, 2, 3), null, null);
        assertEquals(2, pages.length);
        assertTrue(pages[0], pages[0].contains("Sunset at the Lake") && pages[0].contains("Forest Walk"));
        assertTrue(pages[1], pages[1].contains("page 2 of 2") && pages[1].contains("Harbour Morning"));
        assertFalse(pages[1], pages[1].contains("Sunset") || pages[1].contains("Forest"));

        // Four records fill exactly two pages of two, so a third, blank page would mean an
        // off-by-one in the page break.
        assertEquals("two full pages, no blank third", 2, print(printSet, records(1, 2, 3, 4), null, null).length);

        // The selection lists records 4, 2, 1 in that order and leaves out 3. The assertions
        // expect printing in selection order, with record 4 before record 2 on page one and record
        // 1 alone on page two.
        List<ItemIdentifier> selection = Arrays.asList(new ItemIdentifier(1, 4), new ItemIdentifier(1, 2), new ItemIdentifier(1, 1));
        pages = print(printSet, records(1, 2, 3, 4), selection, null);
        assertEquals(2, pages.length);
        assertTrue(pages[0], pages[0].indexOf("Untitled Scan") < pages[0].indexOf("Forest Walk"));
        assertTrue(pages[1], pages[1].contains("Sunset at the Lake") && !pages[1].contains("Harbour"));
    }

    /**
     * The ids are added to a catalog record collection, which is then wrapped in a multi-record
     * collection, the type PrintProcessor takes.
     */
    private MultiRecordItemCollection records(int... ids) {
        RecordItemCollection records = catalog.newRecordItemCollection(true);
        for (int id : ids) {
            records.addItemByID(id);
        }
        MultiRecordItemCollection collection = server.newMultiRecordItemCollection();
        collection.addItemCollection(records);
        return collection;
    }

    /**
     * A linear search by exact name over the record layout. An unknown name throws
     * IllegalArgumentException with that name, so a misspelt field fails the test instead of being
     * silently left out of the print.
     */
    private FieldDefinition field(String name) {
        for (FieldDefinition definition : catalog.getRecordLayout()) {
            if (definition.getName().equals(name)) {
                return definition;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Columns x rows of records, the named fields in 9 pt below the thumbnail. */
    private PrintSet printSet(int columns, int rows, String... fields) {
        PrintSet printSet = new PrintSet();
        printSet.getPrintSetAdvanced().setGridColumns(columns);
        printSet.getPrintSetAdvanced().setGridRows(rows);
        printSet.getPrintSetAdvanced().setFieldToThumbnailAlignment(1);
        for (String name : fields) {
            FieldDefinition definition = field(name);
            // The RecordField is keyed by the UID's string form and copies the definition's type
            // and value interpretation.
            RecordField field = new RecordField(definition.getFieldUID().toString(), definition.getFieldType(), definition.getValueInterpretation());
            field.setFont(new FontDetail("Dialog", 9, 0, 0));
            printSet.getPrintSetAdvanced().getRecordFieldList().addRecordField(field);
        }
        return printSet;
    }

    private static void header(PrintSet printSet, String text) {
        PrintSetDocumentBlib blib = new PrintSetDocumentBlib();
        // Each call appends one more blib to the header; it does not replace earlier ones.
        blib.setText(text);
        printSet.getPrintSetAdvanced().getHeader72().getPrintSetDocumentBlibs().add(blib);
    }

    /** Prints with German formats and English names; returns the text of each page of the PDF. */
    private String[] print(PrintSet printSet, MultiRecordItemCollection records, List<ItemIdentifier> selection,
            PlaceHolderProvider provider) throws Exception {
        // Each call gets a new file, because some tests print more than once.
        File pdf = tmp.newFile();
        PrintProcessor processor = new PrintProcessor(printSet, records, selection);
        processor.setFormatLocale(Locale.GERMANY, Locale.ENGLISH);
        // A null provider is allowed, and most tests pass one.
        processor.printToPDF(pdf, null, provider);
        PdfReader reader = new PdfReader(pdf.getPath());
        // The page count is read back from the PDF, so assertions on the array length check the
        // processor's pagination.
        String[] pages = new String[reader.getNumberOfPages()];
        for (int i = 0; i < pages.length; i++) {
            // The reader numbers pages from 1, hence i + 1.
            pages[i] = new PdfTextExtractor(reader).getTextFromPage(i + 1);
        }
        return pages;
    }
}
