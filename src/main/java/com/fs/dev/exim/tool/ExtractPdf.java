/*
 * Converts a PDF into text, one page at a time, with iText's content parser and a
 * CustomTextExtractionStrategy built from a delimiter. The file-path overloads open the two files
 * and delegate to the stream overload. The overloads without a delimiter use the instance field,
 * which defaults to "|". main takes the PDF path, the text path and an optional delimiter from the
 * command line.
 */
package com.fs.dev.exim.tool;

import com.fs.dev.exim.CustomTextExtractionStrategy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class ExtractPdf
{
 private String delimiter="|";

 public void setDelimiter(String delimiter)
 {
  this.delimiter=delimiter;
 }
 public String getDelimiter()
 {
  return delimiter;
 }
 public static void main(String[] args)
 {
  try
  {
   String delimiter="|";
   String pdffile="c:\\pdf\\tfs030_dpf.pdf";
   String txtfile="c:\\pdf\\tfs030_dpf.txt";

   // With fewer than two arguments only the usage line is printed. A third argument replaces the
   // delimiter.
   if (args.length>1)
   {
    pdffile=args[0];
    txtfile=args[1];
    if (args.length>2) delimiter=args[2];

    new ExtractPdf().parsePdf(pdffile,txtfile,delimiter);
    System.out.println("extracting "+pdffile+" into "+txtfile+" finish.");
   }
   else
   {
    System.out.println("USAGE : "+ExtractPdf.class+" pdf-file txt-file [delimiter]");
   }

  }
  catch(Exception ex)
  {
   ex.printStackTrace();
  }
 }

 public void parsePdf(InputStream is,OutputStream os)
 throws IOException
 {
  parsePdf(is,os,this.getDelimiter());
 }
 public void parsePdf(InputStream is,OutputStream os,String delimiter)
 throws IOException
 {
  PdfReader reader = new PdfReader(is);
  PdfReaderContentParser parser = new PdfReaderContentParser(reader);
  PrintWriter out =new PrintWriter(os);
  // iText numbers pages from 1, so the loop runs from 1 through getNumberOfPages inclusive. Each
  // page's text is followed by a line separator, e.g. a 3-page PDF gives three blocks.
  for (int i=1;i<=reader.getNumberOfPages();i++)
  {
   TextExtractionStrategy strategy = parser.processContent(i, new CustomTextExtractionStrategy(delimiter));
   out.println(strategy.getResultantText());
  }
  reader.close();
  out.flush();
  // Closing the PrintWriter also closes the caller's OutputStream, so os cannot be written to
  // after this returns.
  out.close();
 }

 public void parsePdf(String pdffile,String txtfile)
 throws IOException
 {
  parsePdf(pdffile,txtfile,this.getDelimiter());
 }
 public void parsePdf(String pdffile,String txtfile,String delimiter)
 throws IOException
 {
  // try-with-resources closes both files even when parsing throws an IOException.
  try (InputStream is=new FileInputStream(pdffile); OutputStream os=new FileOutputStream(txtfile))
  {
   parsePdf(is,os,delimiter);
  }
 }

}
