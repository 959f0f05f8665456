/*
 * Builds a one-shot PDF report from a semicolon-separated text file. The constructor first reads
 * five lines from the file, then writes a document to the same path with ".pdf" added. The read
 * must come first because the metadata, title block, value table and engineer block all use the
 * arrays and the time stamp it fills. Text and tables follow in flow order: title, customer table,
 * value table, engineer lines. Both logos and the footer line are placed at fixed page
 * coordinates. The writer is kept as a field only so the footer can draw on the page directly.
 */
package de.norneria;

import android.content.Context;
import android.text.format.DateFormat;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import de.norneria.das.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

/** Class for creating and saving a PDF to the filesystem
*/
public class CreatePdf 
{
	private static Font catFont = new Font(Font.FontFamily.HELVETICA, 12,Font.BOLD);
	private static Font grayFont = new Font(Font.FontFamily.HELVETICA, 9, Font.NORMAL, BaseColor.GRAY); 
	private static Font smallgrayFont = new Font(Font.FontFamily.HELVETICA, 6.5f, Font.NORMAL, BaseColor.GRAY); 
	private static Font smallBold = new Font(Font.FontFamily.HELVETICA, 9,	Font.BOLD);
	private static Font small = new Font(Font.FontFamily.HELVETICA, 9,	Font.NORMAL);
	/**
	 * Each array holds one line of the source file split on ';', in file order: user, device,
	 * units, values, engineer data. Each stays null until its line is read.
	 */
	private String [] UserData = null;
	private String [] DeviceNameSerial = null;
	private String [] Units = null;
	private String [] Values = null;
	private String [] Engineerdata = null;
	private String FileDate = "";
	private Context myContext = null;
	/**
	 * Kept from BuildPdf so addFooter can reach the direct content of the current page.
	 */
	private PdfWriter writer = null;
	
	public CreatePdf(String File, Context context) 
	{
		myContext = context;
		// All work happens here, and a failure is only printed. Callers therefore cannot tell from
		// the constructor whether the PDF was written.
		BuildPdf(File);
	}
	
	//Build PDF, do all steps, start reading Data from Files
	private void BuildPdf(String File)
	{
		try {
	         	ReadOldValuesFrom(File);
				Document document = new Document();
				// The output path is the input path with ".pdf" appended, so "values.txt" becomes
				// "values.txt.pdf".
				writer =PdfWriter.getInstance(document, new FileOutputStream(File+".pdf"));
				document.open();
				addMetaData(document);
				addTitlePage(document);
				addContent(document);
				// Because it runs last, the footer lands on whichever page is current after the
				// content. If the report spills onto a second page, the footer goes there.
				addFooter(document);
				document.close();
	         } catch (Exception e) {
	            e.printStackTrace();
	         }
	}
	
	private void ReadOldValuesFrom(String filename) throws IOException
	{
		BufferedReader inValues = new BufferedReader(new FileReader(new File(filename)));
    	try
    	{
	    	// String.split drops trailing empty fields, so "Doe;Berlin;Main St;note;;;" yields
	    	// four entries, not seven. If the file has fewer than five lines, readLine returns
	    	// null and the split throws. The empty catch then leaves that array and every later
	    	// one null.
	    	UserData = inValues.readLine().split(";");
			DeviceNameSerial = inValues.readLine().split(";");
			Units = inValues.readLine().split(";");
			Values = inValues.readLine().split(";");
			Engineerdata = inValues.readLine().split(";");
    	}
    	catch (Exception ex)
    	{} 
    	//Add String of the date of File last Modified
    	File f = new File(filename);
    	// The time comes from the file's last-modified time, not from its contents, and "Uhr" is
    	// appended without a space.
    	FileDate = DateFormat.format("dd.MM.yyyy kk:mm", f.lastModified())+"Uhr";
	    inValues.close();
	}
	
	// Set Values for Title and Subject of PDF
	private void addMetaData(Document document) 
	{
		String PointMeasurement = myContext.getString(R.string.pointmeasurement);
		String from = myContext.getString(R.string.from);
        document.addTitle(PointMeasurement);
        // FileDate must already be set, which is why the file is read before this runs.
        document.addSubject(from+" "+FileDate);
        document.addKeywords("sample, Sample Instruments Ltd, Punktmessung");
        document.addAuthor("Sample Instruments Ltd");
        document.addCreator("Sample Instruments Ltd");
    }
 
	//Create the Titlepage
	private void addTitlePage(Document document)
			throws DocumentException 
	{
		Paragraph preface = new Paragraph();
		//Read in Companylogo from Asset and display it (if there is no Logo show nothing)
		try
	    {
	    
		    // The asset is copied byte by byte into memory because Image.getInstance is given the
		    // whole image as bytes. A missing asset ends in the IOException catch, and the page
		    // has no logo. Data that Image cannot decode throws a DocumentException, which is not
		    // caught here and stops the build.
		    InputStream is = myContext.getAssets().open("PDFLogo.png");
		    ByteArrayOutputStream bout = new ByteArrayOutputStream();
		    int iByte=0;
		    while(iByte>=0)
		    {
			   iByte = is.read();
			   if(iByte>=0) bout.write(iByte);
		    }
		    is.close();

		    	Image image = Image.getInstance(bout.toByteArray());
		        // Scaled to 10 % and placed at absolute coordinates in points from the bottom-left
		        // corner, so it sits near the top right and does not move the flowing text.
		        image.scalePercent(10f);
			 	image.setAbsolutePosition(450f,750f); 
			    document.add(image);
			    
	    }
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		//Add String to PDF
		String PointMeasurement = myContext.getString(R.string.pointmeasurement);
        preface.add(new Paragraph(PointMeasurement,catFont));
        // Needs at least two device fields; the first is shown with the second in parentheses.
        preface.add(new Paragraph(DeviceNameSerial[0]+" ("+DeviceNameSerial[1]+")",grayFont));
        preface.add(new Paragraph(FileDate,grayFont));
        document.add(preface);

        //Add UserDataTable to PDF
        Paragraph DataTable = new Paragraph();   
        PdfPTable table = new PdfPTable(2);
        PdfPCell defaultCell = table.getDefaultCell();
        defaultCell.setBorder(Rectangle.NO_BORDER);
        String customername = myContext.getString(R.string.name);
        String customerstreet = myContext.getString(R.string.street);
        String customercity = myContext.getString(R.string.city);
        String customernotes = myContext.getString(R.string.notes);
        String customerSiteNumber = myContext.getString(R.string.siteNumber);
        Phrase p = new Phrase(customername,smallBold);
        table.addCell(p);
        // The user fields are not in display order: index 0 is the name, 2 the street, 1 the city,
        // 3 the notes and 6 the optional site number. Fields 4 and 5 are not shown, and at least
        // four fields must be present.
        Phrase p1 = new Phrase(UserData[0],small);
        table.addCell(p1);
        Phrase p2 = new Phrase(customerstreet,smallBold);
        table.addCell(p2);
        Phrase p3 = new Phrase(UserData[2],small);
        table.addCell(p3);
        Phrase p4 = new Phrase(customercity,smallBold);
        table.addCell(p4);
        Phrase p5 = new Phrase(UserData[1],small);
        table.addCell(p5);
        // Because split drops trailing empty fields, this row appears only when field 6 or a later
        // field is non-empty.
        if(UserData.length>= 7)
        {       
	        Phrase p6 = new Phrase(customerSiteNumber,smallBold);
	        table.addCell(p6);
	        Phrase p7 = new Phrase(UserData[6],small);
	        table.addCell(p7);
        }
        Phrase p6 = new Phrase(customernotes,smallBold);
        table.addCell(p6);
        // Stored notes carry line breaks as "<br>", and these are turned back into real newlines
        // for the cell.
        Phrase p7 = new Phrase(UserData[3].replace("<br>", "\n"),small);
        table.addCell(p7);

        // The table takes 45 % of the text width and is left aligned; cells fill row by row, label
        // first and then value.
        table.setWidthPercentage(45f);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        DataTable.add(table);	
        document.add(DataTable);
	}
	
	private void addContent(Document document) throws DocumentException
	{
		Paragraph DataTable = new Paragraph();   
		Paragraph CompanyData = new Paragraph();  
		
		//Add Values from With Checkbox on Display to PDF
        PdfPTable table = new PdfPTable(2);
        PdfPCell defaultCell = table.getDefaultCell();
        defaultCell.setBorder(Rectangle.NO_BORDER);
       
        
        // Units and Values are paired by index, so Values needs at least as many entries as Units;
        // extra values are ignored.
        for(int i=0; i < Units.length; i++)
        {
	        Phrase p = new Phrase(Units[i],smallBold);
	        table.addCell(p);
	        Phrase p1 = new Phrase(Values[i],small);
	        table.addCell(p1); 
        }
        table.setWidthPercentage(45f);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        DataTable.add(table);
        
        Paragraph preface = new Paragraph();
        // add a couple of blank lines
        addEmptyLine(preface, 1);
        // add paragraph to the document
        document.add(preface);

        document.add(DataTable);
        
		//Add Companydata to PDF
        Paragraph preface1 = new Paragraph();
        // add a couple of blank lines
        addEmptyLine(preface1, 4);
        // The catch covers a null Engineerdata when the fifth line was missing. The block then
        // holds only the four leading blank lines.
        try
    	{
        	for(int i=0; i < Engineerdata.length;i++)
        	{
        		preface1.add(new Paragraph(Engineerdata[i],small));
        	}
        // add a couple of blank lines
        addEmptyLine(preface1, 4);
        }
        catch (Exception ex)
        {}
        // add paragraph to the document
        
        document.add(preface1);
	}
	
	
	//Add on Footer the Logo in grey
	private void addFooter(Document document)throws DocumentException
 	{
		//Read in Companylogo from Asset and display it (if there is no Logo show nothing)
		 try
	    {
		    InputStream is = myContext.getAssets().open("PDFLogoGrau.png");
		    ByteArrayOutputStream bout = new ByteArrayOutputStream();
		    int iByte=0;
		    while(iByte>=0)
		    {
			   iByte = is.read();
			   if(iByte>=0) bout.write(iByte);
		    }
		    is.close();

		    Image image = Image.getInstance(bout.toByteArray());
	        // Scaled to 4 % and pinned at the bottom left, 50 points in from both edges.
	        image.scalePercent(4f);
		 	image.setAbsolutePosition(50f,50f); 
		    document.add(image);
	    }
	    catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	    //Add on script on Footer
		String LogoSaying = myContext.getString(R.string.logosaying);
		PdfContentByte cb = writer.getDirectContent();
		ColumnText ct = new ColumnText(cb);
		Phrase myText = new Phrase(LogoSaying,smallgrayFont);
		// The text box spans x 80 to 500 and y 50 to 60 with 10-point leading, just to the right
		// of the grey logo. Only one line fits, and any text beyond it is left undrawn.
		ct.setSimpleColumn(myText, 80, 50, 500, 60, 10, Element.ALIGN_BOTTOM |  Element.ALIGN_LEFT);
		ct.go();
		
 	}
	
	/**
	 * Each pass adds a paragraph holding a single space, which takes up one line of height.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) 
	{
	    for (int i = 0; i < number; i++) 
	    {
		paragraph.add(new Paragraph(" "));
	    }
    }

}
