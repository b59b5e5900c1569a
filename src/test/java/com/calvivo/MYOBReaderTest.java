/*
 * Checks the payroll reader on a small export. main is run on a temporary CSV with standard output
 * captured, and each item is expected as one line of name=value pairs, numbered per detail line
 * and ending with the count of detail lines. Two further cases expect a short header to be refused
 * with its message and a missing file to raise FileNotFoundException.
 */
package com.calvivo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** MYOBReader.main(csv) reads a payroll advice export and shows one line per payroll item. */
class MYOBReaderTest
{
    /** Eight lines before the first item, then each item: its four summary lines, five skipped, detail lines to an empty one, and one between items. */
    static final String PAYROLL = String.join("\n",
        "Payroll Advice,,,,", "Example Pty Ltd,,,,", "1 Main Street,,,,", "Town 3000,,,,", "ABN,,,12 345,",
        "Period,,,Weekly,", "From,,,01/07/2024,", "To,,,07/07/2024,",
        "Jane Citizen,,,1001,", ",,Date,05/07/2024,", ",,Gross,1500.00,", ",,Net,1200.00,",
        "Employee,,,E1,", ",,,,", "Description,Hours,Rate,Amount,YTD", ",,,,", "Earnings,,,,",
        "Base Salary,38,30.00,1140.00,5700.00", "Overtime,2,45.00,90.00,450.00", ",,,,", "-,,,,",
        "John Smith,,,1002,", ",,Date,05/07/2024,", ",,Gross,950.00,", ",,Net,800.00,",
        "Employee,,,E2,", ",,,,", "Description,Hours,Rate,Amount,YTD", ",,,,", "Earnings,,,,",
        "Base Salary,38,25.00,950.00,4750.00", "");

    @Test
    void mainShowsEachPayrollItem() throws Exception
    {
        File csv = File.createTempFile("payroll", ".csv");
        Files.writeString(csv.toPath(), PAYROLL, StandardCharsets.UTF_8);
        // The real stream is kept so that finally restores it even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        try
        {
            // Autoflush and UTF-8 make the captured bytes decode to exactly what main printed.
            System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
            MYOBReader.main(new String[] {csv.getPath()});
        }
        finally
        {
            System.setOut(out);
            csv.delete();
        }
        // \R splits on any line break, and split drops the trailing empty string, so the count is
        // of printed lines only.
        String[] lines = shown.toString(StandardCharsets.UTF_8).split("\\R");
        // The second item is still shown even though the text ends right after its last detail
        // line, with no empty line after it.
        assertEquals(2, lines.length, shown.toString());
        assertEquals("fullname=Jane Citizen;chequeno=1001;chequedate=05/07/2024;grosspay=1500.00;netpay=1200.00;"
            + "desc0=Base Salary;hours0=38;rate0=30.00;amount0=1140.00;ytd0=5700.00;"
            + "desc1=Overtime;hours1=2;rate1=45.00;amount1=90.00;ytd1=450.00;detailed=2", lines[0]);
        assertEquals("fullname=John Smith;chequeno=1002;chequedate=05/07/2024;grosspay=950.00;netpay=800.00;"
            + "desc0=Base Salary;hours0=38;rate0=25.00;amount0=950.00;ytd0=4750.00;detailed=1", lines[1]);
    }

    @Test
    void aShortHeaderIsRefused() throws Exception
    {
        // Three lines are fewer than the eight header lines, so parse refuses the input before
        // reading any item.
        MYOBReader reader = new MYOBReader(new StringReader("Payroll Advice,,,,\nExample Pty Ltd,,,,\n,,,,\n"));
        assertEquals("Header information must be 8 in length", assertThrows(Exception.class, reader::parse).getMessage());
    }

    @Test
    void aMissingFileFails()
    {
        assertThrows(FileNotFoundException.class, () -> MYOBReader.main(new String[] {"no-such-payroll.csv"}));
    }
}
