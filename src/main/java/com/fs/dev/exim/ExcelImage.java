package com.fs.dev.exim;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Demo that writes an .xlsx holding one picture. The optional arguments are the output file and
 * then the image file. The image must be JPEG, since it is added as PICTURE_TYPE_JPEG.
 */
public class ExcelImage {
    public static void main(String[] args) {
        try {
            String filename = "myimage.xlsx";
            String imgfile = "images/question.jpg";
            if(args.length > 0)
                filename = args[0];
            if(args.length > 1)
                imgfile = args[1];

            Workbook wb = new XSSFWorkbook();
            Sheet sheet = wb.createSheet("My Sample Excel");

            InputStream inputStream = new FileInputStream(imgfile);

//get the contents of an InputStream as a byte[]
            byte[] bytes = IOUtils.toByteArray(inputStream);

//adds a picture to the workbook
            int pictureIdx = wb.addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);

//close the input stream
            inputStream.close();

//Returns an object that handles instantiating concrete classes
            CreationHelper helper = wb.getCreationHelper();

//Creates the top-level drawing patriarch.
            Drawing drawing = sheet.createDrawingPatriarch();

//create an anchor with upper left cell _and_ bottom right cell
            ClientAnchor anchor = helper.createClientAnchor();
            //set top-left corner of the picture,
            //subsequent call of Picture#resize() will operate relative to it
            int row = 2;
            int col = 5;
            // Indexes are zero-based, so the top-left corner is cell F3.
            anchor.setCol1(col);
            anchor.setRow1(row);
            // resize below recalculates this bottom-right corner from the scaled image size, so
            // only the top-left corner set here lasts.
            anchor.setCol2(col + 5);
            anchor.setRow2(row + 5);
            // keep the picture fixed when cells are moved or resized
            anchor.setAnchorType(3);

            Picture pict = drawing.createPicture(anchor, pictureIdx);

            //scale picture relative to its top-left corner
            pict.resize(0.5);

            //save workbook
            FileOutputStream fileOut = null;
            fileOut = new FileOutputStream(filename);
            wb.write(fileOut);
            fileOut.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
