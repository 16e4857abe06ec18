/*
 * Holds where the image of one record sits on a page: its x and y position and its width and
 * height as doubles, plus the catalog name and record ID that identify the record. The constructor
 * sets every value, and the getters only read them afterwards, because the class has no setters.
 */
package com.norridex.cumulus.common.printprocessor;

class PageImageLocator
{

    //~------------------------------------------------------------------------------------------
    // Methods
    //~------------------------------------------------------------------------------------------
    
    PageImageLocator(double x, double y, double width, double height, String catalogName, int recordID)
    {
        // Assignment order does not matter here; each parameter goes to its same-named field.
        this.height = height;
        this.width = width;
        this.x = x;
        this.y = y;
        this.catalogName = catalogName;
        this.recordID = recordID;
    }

    //---------------------------------------------------------------------------------------------
    public String getCatalogName()
    {
        return catalogName;
    }

    //---------------------------------------------------------------------------------------------
    public double getHeight()
    {
        return height;
    }

    //---------------------------------------------------------------------------------------------
    public double getWidth()
    {
        return width;
    }

    //---------------------------------------------------------------------------------------------
    public double getX()
    {
        return x;
    }

    //---------------------------------------------------------------------------------------------
    public double getY()
    {
        return y;
    }

    //---------------------------------------------------------------------------------------------
    public int getRecordID()
    {
        return recordID;
    }
    
    //~------------------------------------------------------------------------------------------
    // Instance Variables
    //~------------------------------------------------------------------------------------------
    private double x;
    private double y;
    private double width;
    private double height;
    /**
     * Catalog name and record ID together name the record whose image is placed; neither is
     * checked for null or range.
     */
    private String catalogName;
    private int recordID;

}
