package com.elvomex.jpos;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;

/**
 * Converts an image into 1-bit dot data for a printer head of a given width. Scaling state, the
 * pixel raster and the loop counters are fields, so one instance must not run two conversions at
 * once. The result arrays are built on a separate instance.
 */
public class SEWOOImage {
	int bitmapfilesize; /* This Variblae is used to store File Size */
	int bitmapwidth; /* This Variblae is used to store Logo Width */
	int bitmapheight; /* This Variblae is used to store Logo Height */
	int bitmapimageSize; /* This Variblae is used to store Image Size */
	int bitmapfileoffset; /* This Variblae is used to store Offset of Logo */
	int bitmapfilePaletSize; /* This Variblae is used to store Pallete Size of
								 Logo */
	int index;
	int width = 0; /* Width */
	int byteRequiredInWidth = 0; /* Byte Required in Width */
	int byteRequiredInHeight = 0; /* Byte Required in Height */
	int totalsize = 0;
	int height = 0;

	int noOfPalBytes = 0;
	int WHITEPIX = 0;
	int BLACKPIX = 1;
	int RED, GREEN, BLUE;
	int lastArray[];
	
	
	// SEWOO Image 
		int GrayScaleArray[][];

		int ErrorDiffusionTempArray[][];

		byte ErrorDiffusionArray[][];
		
		// SEWOO Image Declaration
		BufferedImage image = null;

		WritableRaster writableRaster;

		SampleModel sampleModel;

		DataBuffer dataBuffer;

		int xsize;

		BufferedImage thumb = null;
		int pixelValues[];

		int cvtWidth, cvtHeight; /* (CONVERTED) width and height */

		int imagewidth; /* This is use to take image new width */
		
		/**
		 * Sum of the twelve Stucki weights used below (8+4+2+4+8+4+2+1+2+4+2+1), so each pixel's
		 * whole error is shared out among its neighbours.
		 */
		int TotalCoeffSum = 42;

		int x, y, i;

		long error, nlevel, coeff, bright; /* These are used by Sewo method */

		int level;
	
	/**
	 * Scales the file to at most maxWidth dots wide, dithers it with Stucki error
	 * diffusion and packs it column by column. Each int holds 8 vertically stacked dots, the top
	 * dot in bit 0x80, and a set bit means black. setsize needs at least two entries and receives
	 * the scaled width and height.
	 */
	public int[] bitmapHandling(String bitimg, int nwidth, int[] setsize, boolean check1, int maxWidth) throws Exception 
	{
		SEWOOImage result = new SEWOOImage();

		BufferedImage image = JAI.create("fileload", bitimg).getAsBufferedImage();

		/*
		 * ============================= Width wise threshold
		 * ===============================
		 */

		Double ratio = 1d;

		/* A width below 4 means no image width was entered. */

		if (nwidth < 4) 
		{

			if (image.getWidth(null) > maxWidth) 
			{
				imagewidth = maxWidth;
			} 
			else 
			{
				imagewidth = image.getWidth(null);
			}

			// The same ratio also scales the height, which keeps the aspect. A 1000x500 image with
			// a 576-dot head gives ratio 0.576 and 576x288 dots.
			ratio = (double) imagewidth / image.getWidth(null);
		} 
		else 
		{
			if (nwidth > maxWidth) 
			{
				imagewidth = maxWidth;
			} 
			else 
			{
				imagewidth = nwidth;
			}

			ratio = (double) imagewidth / image.getWidth(null);
		}
		cvtWidth = cvtHeight = 0;

		cvtWidth = (int) (ratio * image.getWidth(null));
		cvtHeight = (int) (ratio * image.getHeight(null));

		// Drawing onto an RGB image drops alpha, so transparent areas keep the black the new image
		// starts with.
		thumb = new BufferedImage(cvtWidth, cvtHeight, BufferedImage.TYPE_INT_RGB);
		thumb.createGraphics().drawImage(image, 0, 0, cvtWidth, cvtHeight, null);
		
		// getPixel reads through these fields of this instance, so they must be set before any
		// pixel is sampled.
		writableRaster = thumb.getRaster();

		sampleModel = thumb.getSampleModel();

		dataBuffer = writableRaster.getDataBuffer();
		// End Width Wise Threshold.

		setsize[0] = cvtWidth;
		setsize[1] = cvtHeight;
		
				// Both sides are rounded up to whole bytes. For example, 20x10 dots gives 3 bytes
				// wide and 2 high, a 24x16 working area.
				result.byteRequiredInWidth = cvtWidth / 8;
				if (cvtWidth % 8 != 0) {
					result.byteRequiredInWidth++;
				}
				result.byteRequiredInHeight = cvtHeight / 8;
				if (cvtHeight % 8 != 0) {
					result.byteRequiredInHeight++;
				}
				result.GrayScaleArray = new int[result.byteRequiredInHeight * 8][result.byteRequiredInWidth * 8];
				// The extra rows and columns give room for error pushed up to two pixels right and
				// two rows down from the last pixel.
				result.ErrorDiffusionTempArray = new int[(result.byteRequiredInHeight * 8) + 4][(result.byteRequiredInWidth * 8) + 4];

				for (x = 0; x < result.byteRequiredInWidth * 8; x++) {
					for (y = 0; y < result.byteRequiredInHeight * 8; y++) {
						if (x < cvtWidth && y < cvtHeight) {
							pixelValues = getPixel(x, y);

							// Weighted luminance. The weights sum to 100, so q stays in 0..255;
							// pure red (255,0,0) gives 76.
							int q = ((30 * (pixelValues[0]) + 59 * (pixelValues[1]) + 11 * (pixelValues[2])) / 100);
							result.GrayScaleArray[y][x] = q;
							result.ErrorDiffusionTempArray[y][x] = q;
						} else {
							// Pixels outside the image start at zero, and their dots are dropped
							// when packing.
							result.GrayScaleArray[y][x] = 0;
							result.ErrorDiffusionTempArray[y][x] = 0;
						}
					}
				}

				result.ErrorDiffusionArray = new byte[result.byteRequiredInHeight * 8][result.byteRequiredInWidth * 8];

				// A level above 128 prints white (0) and 128 or below prints black (1). The
				// distance to 255 or 0 becomes the error.
				bright = 128;

				// C A L C U L A T E D E R R O R A N D D E L I V E R I T
				// T O N E I G H B O R P I X E L S
				for (y = 0; y < result.byteRequiredInHeight * 8; y++) {
					for (x = 0; x < result.byteRequiredInWidth * 8; x++) {

						level = result.ErrorDiffusionTempArray[y][x];

						if (level > bright) {
							result.ErrorDiffusionArray[y][x] = 0;
							error = level - 255;
						} else {
							result.ErrorDiffusionArray[y][x] = 1;
							error = level;
						}

						/*
						 * 
						 * Stucki' Algorithm
						 * 
						 * 8 4 2 4 8 4 2 1 2 4 2 1
						 */

						// right, 8/42
						nlevel = result.ErrorDiffusionTempArray[y][x + 1] + (error * 8 / TotalCoeffSum);
						// Integer division truncates toward zero and each neighbour is clamped to
						// 0..255, so part of the error is lost rather than carried.
						level = Math.min(255, Math.max(0, (int) nlevel));
						result.ErrorDiffusionTempArray[y][x + 1] = level;

						// right, 4/42
						nlevel = result.ErrorDiffusionTempArray[y][x + 2] + (error * 4 / TotalCoeffSum);
						level = Math.min(255, Math.max(0, (int) nlevel));
						result.ErrorDiffusionTempArray[y][x + 2] = level;

						// below, 2/42 4/42 8/42 4/42 2/42
						for (i = -2; i < 3; i++) {

							switch (i) {
							case -2:
								coeff = 2;
								break;
							case -1:
								coeff = 4;
								break;
							case 0:
								coeff = 8;
								break;
							case 1:
								coeff = 4;
								break;
							case 2:
								coeff = 2;
								break;
							}
							// At the left edge, neighbours left of column 0 are skipped and their
							// share of the error is dropped.
							if (x + i < 0)
								continue;
							nlevel = result.ErrorDiffusionTempArray[y + 1][x + i] + (error * coeff / TotalCoeffSum);
							level = Math.min(255, Math.max(0, (int) nlevel));
							result.ErrorDiffusionTempArray[y + 1][x + i] = level;
						}

						// 2 <lines> below, 1/42 2/42 4/42 2/42 1/42
						for (i = -2; i < 3; i++) {
							switch (i) {
							case -2:
								coeff = 1;
								break;
							case -1:
								coeff = 2;
								break;
							case 0:
								coeff = 4;
								break;
							case 1:
								coeff = 2;
								break;
							case 2:
								coeff = 1;
								break;
							}
							if (x + i < 0)
								continue;
							nlevel = result.ErrorDiffusionTempArray[y + 2][x + i] + (error * coeff / TotalCoeffSum);
							level = Math.min(255, Math.max(0, (int) nlevel));
							result.ErrorDiffusionTempArray[y + 2][x + i] = level;
						}
					}
				}

				// One int per 8 vertical dots in each column. 20x10 dots give 24 columns of 2
				// ints, 48 entries.
				result.lastArray = new int[result.byteRequiredInHeight * result.byteRequiredInWidth * 8];
	      		int row = 0;
				for (x = 0; x < result.byteRequiredInWidth * 8; x++) 
				{
					int bitvalue = 0x80;
					for (y = 0; y < result.byteRequiredInHeight * 8; y++) 
					{
						if ((x < cvtWidth) && (y < cvtHeight)) 
						{
							if (result.ErrorDiffusionArray[y][x] > 0) 
							{
								result.lastArray[row] |= bitvalue;
							}
						}
						// After 0x01 the shift gives 0, which moves to the next int and restarts
						// at the top bit. Because y covers whole bytes, each column ends on an int
						// boundary.
						bitvalue = bitvalue >> 1;
						if (bitvalue == 0) 
						{
							row++;
							bitvalue = 0x80;
						}
					}
				}
		
		return result.lastArray;
	}
	
	/**
	 * Scales as bitmapHandling, then thresholds without dithering and packs row by row. Each int
	 * holds 8 horizontal dots, leftmost in bit 0x80. Each row starts a new int because x runs to a
	 * multiple of 8.
	 */
	public int[] bitmapBigHandling(String bitimg, int nwidth, int[] setsize, boolean check1, int maxWidth) throws Exception 
	{
		SEWOOImage result = new SEWOOImage();

		BufferedImage image = JAI.create("fileload", bitimg).getAsBufferedImage();

		/*
		 * ============================= Width wise threshold
		 * ===============================
		 */

		Double ratio = 1d;

		/* A width below 4 means no image width was entered. */

		if (nwidth < 4) 
		{

			if (image.getWidth(null) > maxWidth) 
			{
				imagewidth = maxWidth;
			} 
			else 
			{
				imagewidth = image.getWidth(null);
			}

			ratio = (double) imagewidth / image.getWidth(null);
		} 
		else 
		{
			if (nwidth > maxWidth) 
			{
				imagewidth = maxWidth;
			} 
			else 
			{
				imagewidth = nwidth;
			}

			ratio = (double) imagewidth / image.getWidth(null);
		}
		cvtWidth = cvtHeight = 0;

		cvtWidth = (int) (ratio * image.getWidth(null));
		cvtHeight = (int) (ratio * image.getHeight(null));

		thumb = new BufferedImage(cvtWidth, cvtHeight, BufferedImage.TYPE_INT_RGB);
		thumb.createGraphics().drawImage(image, 0, 0, cvtWidth, cvtHeight, null);
		writableRaster = thumb.getRaster();

		sampleModel = thumb.getSampleModel();

		dataBuffer = writableRaster.getDataBuffer();
		// End Width Wise Threshold.

		setsize[0] = cvtWidth;
		setsize[1] = cvtHeight;
		
				result.byteRequiredInWidth = cvtWidth / 8;
				if (cvtWidth % 8 != 0) 
				{
					result.byteRequiredInWidth++;
				}
					result.byteRequiredInHeight = cvtHeight;

						result.lastArray=	new int[result.byteRequiredInHeight * result.byteRequiredInWidth]; // one int per 8 dots of a row

	      		int row=0;

	      		for (y = 0; y < result.byteRequiredInHeight; y++) 
				{
					int bitvalue = 0x80;
					for (x = 0; x < result.byteRequiredInWidth * 8; x++) 
					{					
						if ((x < cvtWidth) && (y < cvtHeight)) {
							pixelValues = getPixel(x, y);
							// Luminance below 128 without dividing by 100 (12800 = 128 * 100).
							// Pixels darker than that print black.
							if (((30 * (pixelValues[0]) + 59 * (pixelValues[1]) + 11 * (pixelValues[2])) < 12800)) 
							{
								result.lastArray[row] |= bitvalue;
							}
						}
						bitvalue = bitvalue >> 1;
						if (bitvalue == 0) 
						{
							row++;
							bitvalue = 0x80;
						}
					}
				}
		return result.lastArray;
		
	}
	
	/**
	 * Same as the file version, but decodes the bytes with ImageIO. ImageIO returns null for data
	 * no installed reader understands, and getWidth then throws.
	 */
	public int[] bitmapBigHandling(byte bitimg[], int nwidth, int[] setsize, boolean check1, int maxWidth) throws Exception 
	{
		ByteArrayInputStream bs = new ByteArrayInputStream(bitimg);
		BufferedImage image = ImageIO.read(bs);
		
		SEWOOImage result = new SEWOOImage();
		
		/*
		 * ============================= Width wise threshold
		 * ===============================
		 */

		Double ratio = 1d;

		/* A width below 4 means no image width was entered. */

		if (nwidth < 4) 
		{

			if (image.getWidth(null) > maxWidth) 
			{
				imagewidth = maxWidth;
			} 
			else 
			{
				imagewidth = image.getWidth(null);
			}

			ratio = (double) imagewidth / image.getWidth(null);
		} 
		else 
		{
			if (nwidth > maxWidth) 
			{
				imagewidth = maxWidth;
			} 
			else 
			{
				imagewidth = nwidth;
			}

			ratio = (double) imagewidth / image.getWidth(null);
		}
		cvtWidth = cvtHeight = 0;

		cvtWidth = (int) (ratio * image.getWidth(null));
		cvtHeight = (int) (ratio * image.getHeight(null));

		thumb = new BufferedImage(cvtWidth, cvtHeight, BufferedImage.TYPE_INT_RGB);
		thumb.createGraphics().drawImage(image, 0, 0, cvtWidth, cvtHeight, null);
		writableRaster = thumb.getRaster();

		sampleModel = thumb.getSampleModel();

		dataBuffer = writableRaster.getDataBuffer();
		// End Width Wise Threshold.

		setsize[0] = cvtWidth;
		setsize[1] = cvtHeight;
		
				result.byteRequiredInWidth = cvtWidth / 8;
				if (cvtWidth % 8 != 0) 
				{
					result.byteRequiredInWidth++;
				}
					result.byteRequiredInHeight = cvtHeight;

						result.lastArray=	new int[result.byteRequiredInHeight * result.byteRequiredInWidth]; // one int per 8 dots of a row

	      		int row=0;

	      		for (y = 0; y < result.byteRequiredInHeight; y++) 
				{
					int bitvalue = 0x80;
					for (x = 0; x < result.byteRequiredInWidth * 8; x++) 
					{					
						if ((x < cvtWidth) && (y < cvtHeight)) {
							pixelValues = getPixel(x, y);
							if (((30 * (pixelValues[0]) + 59 * (pixelValues[1]) + 11 * (pixelValues[2])) < 12800)) 
							{
								result.lastArray[row] |= bitvalue;
							}
						}
						bitvalue = bitvalue >> 1;
						if (bitvalue == 0) 
						{
							row++;
							bitvalue = 0x80;
						}
					}
				}
		return result.lastArray;
		
	}
	
	/**
	 * Returns the R, G and B samples of the scaled image at column i, row j. If the sample model
	 * throws, it prints the coordinates and returns null.
	 */
	public int[] getPixel(int i, int j) {
		try {
			return sampleModel.getPixel(i, j, (int[]) null, dataBuffer);
		} catch (Exception ex) {
			System.out.println("Oops i=" + i + " j=" + j);
			return null;
		}

	}

	
}
