/*
 * Turns a delimited payroll export into a list of WebContent items whose keys carry the fields.
 * parse skips eight header rows, then reads records back to back, each a fixed block of summary
 * rows followed by detail rows, until an exception ends the loop.
 */
package com.calvivo;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import com.vaultagemedia.io.DelimitedRecordSet;

import java.io.FileReader;
import java.io.Reader;

/**
 * Parser and reader for MYOB CSV exports
 */
public class MYOBReader {
    private DelimitedRecordSet dr = new DelimitedRecordSet();
    private static final int HEADER_LENGTH = 8;

    public MYOBReader(Reader in) throws Exception {
        dr.load(in);
    }

    public WebContentList parse() throws Exception {
        WebContentList result = new WebContentList();

        // readHeader fails if any of the eight advances returns less than one.
        if (!readHeader()) {
            throw new Exception("Header information must be 8 in length");
        }

        try {
            // The loop ends only through an exception, which is swallowed, so any error ends
            // parsing the same way as running out of input; the item being read at that moment is
            // dropped.
            while (true) {
                WebContent content = readPayrollItem();
                result.add(content);
            }
        } catch (Exception ex) {
            // end of file (ish)
        }
        return result;
    }
    private boolean readHeader() {
        for (int i = 0; i < HEADER_LENGTH;i++) {
            if (dr.next() < 1) return false;
        }
        return true;
    }
    /**
     * Reads one record starting at the row the cursor already stands on: column 0 of that row is
     * the name, and column 3 of that row and the next three gives cheque number, date, gross pay
     * and net pay, after which five rows are skipped.
     */
    private WebContent readPayrollItem() throws Exception {
         WebContent cont = new WebContent();

        // information
        cont.getKey().addPart("fullname", dr.getString(0));
        cont.getKey().addPart("chequeno", dr.getString(3));
        dr.next(); cont.getKey().addPart("chequedate", dr.getString(3));
        dr.next(); cont.getKey().addPart("grosspay", dr.getString(3));
        dr.next(); cont.getKey().addPart("netpay", dr.getString(3));
        dr.next(); dr.next(); dr.next(); dr.next(); dr.next();

        // detailed line
        int i = 0;

        // Detail rows are read until next() returns zero or less; e.g. two rows give desc0 to
        // ytd0, desc1 to ytd1 and "detailed" set to "2".
        while (dr.next() > 0) {
            cont.getKey().addPart("desc" + i, dr.getString(0));
            cont.getKey().addPart("hours" + i, dr.getString(1));
            cont.getKey().addPart("rate" + i, dr.getString(2));
            cont.getKey().addPart("amount" + i, dr.getString(3));
            cont.getKey().addPart("ytd" + i, dr.getString(4));
            i++;
        }

        cont.getKey().addPart("detailed", String.valueOf(i));
        // Two more advances end the record.
        dr.next(); dr.next();

        return cont;
    }

    public static void main(String[] args) throws Exception {
        String fileName = "P:/projects/S2014/Payroll Advice.csv";
        if (args.length > 0) fileName = args[0];

        FileReader fr = new FileReader(fileName);
        try {
            MYOBReader reader = new MYOBReader(fr);
            WebContentList result = reader.parse();

            // Prints each parsed item's key, one per line.
            for(Object o:result) System.out.println(((WebContent) o).getKey());

        } finally {
            fr.close();
        }
    }
}
