/*
 * Imports a raster image file into an existing Oracle GeoRaster object chosen by table, column and
 * a WHERE condition, through a modal Swing dialog. The OK handler finds the row and asks before
 * overwriting stored content. It then runs a PL/SQL block that deletes the old raster blocks and
 * re-initialises the object. The image is read through JAI tile by tile, and each tile is streamed
 * into its own raster block BLOB. Metadata and an optional world-file georeference are set before
 * storeToDB and commit, and any exception in that path rolls the connection back.
 */
package dbutil.oracle;

import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Struct;
import java.text.DecimalFormat;
import java.util.Locale;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.georaster.JGeoRaster;
import oracle.spatial.georaster.JGeoRasterMeta;
import oracle.spatial.georaster.rasterio.GeoRasterAdapter;
import oracle.spatial.util.Util;
import oracle.sql.BLOB;
import oracle.sql.STRUCT;

import zaldetia.SpatialConnection;

public class GeoRasterLoader
{
  private JPanel m_frame;
  private SpatialConnection m_conn;
  private String m_tablename;
  private String m_colname;
  private String m_cond;
  /**
   * One chooser serves both browse buttons, so each dialog opens in the directory last used by
   * either of them.
   */
  private JFileChooser chooser=new JFileChooser();

  public GeoRasterLoader(JPanel frame,SpatialConnection conn,String tab,String col,
                         String cond)
  {
    m_frame=frame;
    m_conn=conn;
    // Table and column names are upper-cased here, before the OK handler passes them to
    // enquoteNameSQLName for the SQL text.
    m_tablename=tab.toUpperCase();
    m_colname=col.toUpperCase();
    // The condition is appended verbatim after WHERE, so it must be a complete SQL boolean
    // expression; only the first row it selects is used.
    m_cond=cond;
  }
    public void showDialog()
    {
     ImporterDialog dialog=new ImporterDialog();
     // The dialog is modal, so this call blocks until the dialog is disposed by OK success or by
     // Abbrechen.
     dialog.setVisible(true);
    }
  class ImporterDialog extends JDialog implements ActionListener
  {
        JTextField m_rfileName=new JTextField();
        JButton m_rbrowse=new JButton();
        JTextField m_wfileName=new JTextField();
        JButton m_wbrowse=new JButton();
        String m_fileName=null;
        JTextField m_srid=new JTextField();

        public ImporterDialog() throws HeadlessException
        {
          // This is set when each dialog is built, so it is already in place before the OK handler
          // makes any JAI call.
          System.setProperty("com.sun.media.jai.disableMediaLib", "true");
          init();
        }

        private void init()
        {
          setModal(true);
          setTitle("Import von Rasterdateien");
          setSize(500,160);
          setResizable(false);
          JPanel tmpPanel=new JPanel(new BorderLayout());
          JPanel mainPanel=new JPanel(new GridBagLayout());
          mainPanel.setBorder(new EmptyBorder(6,6,0,6));
          tmpPanel.add(mainPanel,BorderLayout.NORTH);
          JLabel rfileNameL=new JLabel("Name Rasterdatei: ");
          // Grid rows 9, 11 and 13 only fix the vertical order, because GridBagLayout leaves
          // unused rows empty. The text fields span differing column counts so the three rows end
          // at different columns.
          mainPanel.add(rfileNameL,new GridBagConstraints(0,9,1,1,0,0,GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL,new Insets(3,6,3,3),0,0));
          mainPanel.add(m_rfileName,new GridBagConstraints(1,9,2,1,1,0,GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL,new Insets(3,3,3,6),0,0));
          rfileNameL.setDisplayedMnemonic('l');
          rfileNameL.setLabelFor(m_rfileName);
          mainPanel.add(m_rbrowse,new GridBagConstraints(3,9,1,1,0,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(3,3,3,6),0,0));
          m_rbrowse.setMnemonic('w');
          m_rbrowse.setText("Auswählen");
          m_rbrowse.addActionListener(this);

          JLabel wfileNameL=new JLabel("Name World File: ");
          mainPanel.add(wfileNameL,new GridBagConstraints(0,11,1,1,0,0,GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL,new Insets(3,6,3,3),0,0));
          mainPanel.add(m_wfileName,new GridBagConstraints(1,11,3,1,1,0,GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL,new Insets(3,3,3,6),0,0));
          wfileNameL.setDisplayedMnemonic('o');
          wfileNameL.setLabelFor(m_wfileName);
          mainPanel.add(m_wbrowse,new GridBagConstraints(4,11,1,1,0,0,GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,new Insets(3,3,3,6),0,0));
          m_wbrowse.setMnemonic('r');
          m_wbrowse.setText("Auswählen");
          m_wbrowse.addActionListener(this);

          mainPanel.setBounds(6,6,6,6);
          // This replaces the EmptyBorder set on mainPanel above, so only the bevel border is
          // shown.
          mainPanel.setBorder(BorderFactory.createRaisedBevelBorder());

          JLabel sridL=new JLabel("SRID:");
          mainPanel.add(sridL,new GridBagConstraints(0,13,1,1,0,0,GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL,new Insets(3,6,3,3),0,0));
          mainPanel.add(m_srid,new GridBagConstraints(1,13,4,1,1,0,GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL,new Insets(3,3,3,6),0,0));
          sridL.setDisplayedMnemonic('S');
          sridL.setLabelFor(m_srid);

          JPanel midPanel=new JPanel(new GridBagLayout());
          midPanel.setBorder(BorderFactory.createRaisedBevelBorder());

          JPanel butPanel=new JPanel(new GridBagLayout());
          JButton okButton=new JButton("  OK   ");
          JButton cancelButton=new JButton("Abbrechen");
          okButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              okButton_actionPerformed(e);
            }
          });
          cancelButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              dispose();
            }
          });
          butPanel.add(okButton,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,
                                  GridBagConstraints.HORIZONTAL,new Insets(0,0,6,3),0,0));
          butPanel.add(cancelButton,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,
                                  GridBagConstraints.HORIZONTAL,new Insets(0,3,6,6),0,0));
          okButton.requestFocus();
          JPanel panel=new JPanel(new BorderLayout());
          panel.add(butPanel,BorderLayout.EAST);
          panel.setBorder(BorderFactory.createRaisedBevelBorder());

          tmpPanel.add(panel,BorderLayout.SOUTH);
          getContentPane().add(tmpPanel);
          okButton.setDefaultCapable(true);
          // Enter anywhere in the dialog triggers OK.
          rootPane.setDefaultButton(okButton);
          // getLocation is relative to the panel's own parent container, so the 150-pixel offset
          // is taken from that origin.
          setLocation(m_frame.getLocation().x+150,m_frame.getLocation().y+150);
    }
/**
 * Browse buttons only fill the matching text field; cancelling the chooser leaves the field
 * unchanged.
 */
public void actionPerformed(ActionEvent e) {

        if(e.getSource()==m_wbrowse){
       int returnVal = chooser.showOpenDialog(this);
       if(returnVal == JFileChooser.APPROVE_OPTION)
         m_wfileName.setText(chooser.getSelectedFile().getAbsolutePath());
       }else
       if(e.getSource()==m_rbrowse){
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
        m_rfileName.setText(chooser.getSelectedFile().getAbsolutePath());
      }
}

    /**
     * Runs the whole import in one transaction: check, clear and re-init the GeoRaster, write tile
     * blocks, set metadata, store and commit. Any failure rolls back and leaves the dialog open.
     */
    private void okButton_actionPerformed(ActionEvent e)
    {
      String data=m_rfileName.getText();
      // A blank path stops here before any database access.
      if(data==null||data.trim().length()==0)
      {
        JOptionPane.showConfirmDialog(this, "Es wurde keine Rasterdatei ausgewählt!",
                                      "Fehler!",JOptionPane.DEFAULT_OPTION);
        return;
      }

      try
      {
        String s_imageTable=Util.enquoteNameSQLName(m_conn, m_tablename);
        String s_columnName=Util.enquoteNameSQLName(m_conn, m_colname);

        // The same condition selects the target row both here and, indirectly, for the PL/SQL
        // update below, which matches on raster ID and data table instead.
        String sqlString="SELECT a."+s_columnName+" FROM "+s_imageTable+" a where "+
                         m_cond;
        Statement checkExisting=m_conn.createStatement();
        ResultSet rset=checkExisting.executeQuery(sqlString);
        // If no row matches, the import stops and the statement is closed.
        if(!rset.next())
        {
          JOptionPane.showConfirmDialog(this, "Es wurde kein Raster gefunden!",
                                        "Fehler!",JOptionPane.DEFAULT_OPTION);
          checkExisting.close();
          return;
        }
        // A NULL column makes struct null, and the next line throws; that exception ends in the
        // catch block's message.
        Struct struct=(Struct)rset.getObject(1);
        Object attrs[]=struct.getAttributes();
        // The attributes are copied out before closing, because closing the statement also closes
        // its result set.
        checkExisting.close();
        // Attributes 0, 1 and 4 are checked for existing content, while 2 and 3 (data table name
        // and raster ID) are always needed below.
        if(attrs[0]!=null||attrs[1]!=null||attrs[4]!=null)
        {
          Object options[]={"OK","Abbruch"};
          int ret=JOptionPane.showOptionDialog(this,
                                               "Soll ein existierende Raster überschrieben werden?",
                                               "Warnung",JOptionPane.DEFAULT_OPTION,
                                               JOptionPane.WARNING_MESSAGE,null,options,
                                               options[1]);
          // Abbruch and closing the warning (-1) both keep the stored raster.
          if(ret!=0)
            return;
        }
        // The quoted form goes into the SQL text. The bare name, upper-cased, is bound as a value
        // to compare with the stored rasterDataTable.
        String s_rdtName=Util.enquoteNameSQLName(m_conn,attrs[2].toString());
        String s_pureRdtName=attrs[2].toString();
        // The ID is carried as text and parsed to double for each bind, e.g. a NUMBER 12 becomes
        // "12" and then 12.0.
        String rasterID=attrs[3].toString();
      // Block steps: delete the old blocks, lock the row with FOR UPDATE, and init a fresh
      // GeoRaster with the same data table and ID. The update writes it back and returns it. The
      // bind order is 1 delete ID, 2 and 3 select ID and table, 4 and 5 init arguments, 6 and 7
      // update ID and table, and 8 the returned object.
      sqlString=
      "declare\n"+
      "georaster SDO_GEORASTER;\n"+
      "begin \n"+
        "delete from "+s_rdtName+" where rasterID=?;\n"+
        "select a."+s_columnName+" into georaster from "+s_imageTable+
          " a where a."+
            s_columnName+".rasterID=? and a."+
            s_columnName+".rasterDataTable=? for update;\n"+
        "georaster:=sdo_geor.init(?,?);\n"+
        "update "+s_imageTable+" a set a."+
          s_columnName+"=georaster where a."+
              s_columnName+".rasterID=? and a."+
              s_columnName+".rasterDataTable=? returning a."+
              s_columnName+" into ? "+
        ";\n"+
      "end;";


      CallableStatement deleteRDT=m_conn.prepareCall(sqlString);
      deleteRDT.setDouble(1,Double.parseDouble(rasterID));
      deleteRDT.setDouble(2,Double.parseDouble(rasterID));
      deleteRDT.setString(3,s_pureRdtName.toUpperCase());
      deleteRDT.setString(4,s_pureRdtName.toUpperCase());
      deleteRDT.setDouble(5,Double.parseDouble(rasterID));
      deleteRDT.setDouble(6,Double.parseDouble(rasterID));
      deleteRDT.setString(7,s_pureRdtName.toUpperCase());
      // The OUT parameter receives the updated SDO_GEORASTER so Java can fill it without a second
      // query.
      deleteRDT.registerOutParameter(8,oracle.jdbc.OracleTypes.STRUCT,"MDSYS.SDO_GEORASTER");
      deleteRDT.executeQuery();
      // Nothing is committed yet; the row lock from FOR UPDATE holds until the commit or rollback
      // below.
      JGeoRaster jgeor=new JGeoRaster((STRUCT)deleteRDT.getObject(8));
      deleteRDT.close();

      // The path is read again from the text field; JAI decodes the image from this stream on
      // demand.
      FileSeekableStream inStream = new FileSeekableStream(m_rfileName.getText());
      ParameterBlock params = new ParameterBlock();
      params.add(inStream);
      RenderedOp image=JAI.create("stream", params);
      image= GeoRasterAdapter.fixOrdBandOffset(image);
      int numXTiles = image.getNumXTiles();
      int numYTiles = image.getNumYTiles();
      int tileWidth = image.getTileWidth();
      int tileHeight = image.getTileHeight();
      int bTile = 0;
      Raster tile = null;
      JGeometry blockMBR = null;
      // Only pyramid level 0 and band block 0 are written; all bands share one block, matching
      // bandBlockSize equal to the band count in initMetadata.
      int pyramidLevel =0;
      for (int xTile=0; xTile < numXTiles; xTile++)
      {
       // Tiles are visited column by column; initRasterBlock receives the row index (yTile) before
       // the column index (xTile).
       for (int yTile=0; yTile < numYTiles; yTile++)
       {
        // Get the raster tile and determine its available size
        tile = image.getTile(xTile, yTile);
        int minX = tile.getMinX();
        int minY = tile.getMinY();
        tileWidth = tile.getWidth();
        // Size is reread per tile so each block's MBR uses that tile's own extent. For example, a
        // 256x256 tile at minX 256, minY 0 gives rows 0 to 255 and columns 256 to 511, with row
        // coordinates first.
        tileHeight = tile.getHeight();
       // Construct a rectangular polygon geometry describing the tile
        blockMBR = new JGeometry(minY, minX, minY+tileHeight-1,
                                 minX+tileWidth-1, 0);
        // Write raster data and metadata for the current tile
        BLOB blob = jgeor.getRasterObject().initRasterBlock(pyramidLevel, bTile,
                                                            yTile, xTile, blockMBR);
       writeRasterData(blob, tile);
       }
      }
      // Metadata is built after all blocks are written and must precede storeToDB, which persists
      // it.
      initMetadata(image,jgeor);
      inStream.close();
     // Load spatial reference from the world file
     if(m_wfileName.getText()!=null && !m_wfileName.getText().trim().equalsIgnoreCase("")){
         loadWorldFile( m_wfileName.getText().trim(),m_srid.getText().trim(),jgeor);
     }
     // This is the same raster type value that initMetadata passes to meta.init, so the object and
     // its metadata agree.
     jgeor.setRasterType(21001);
     // storeToDB writes the filled object back to the locked row, and the commit makes the delete,
     // the blocks and the metadata permanent together.
     jgeor.storeToDB();
     m_conn.commit();
    JOptionPane.showConfirmDialog(this, "Das GeoRaster-Object wurde "+"erfolgreich geladen.\n"+
                                        " Die Raster-ID lautet: "+rasterID,
                                 "",JOptionPane.DEFAULT_OPTION);
    dispose();
  }
  catch(Exception ee)
  {
    // The block's delete and row lock and the blocks already written are undone.
    try { m_conn.rollback(); } catch(Exception re) { re.printStackTrace(); }
    // The dialog is not disposed on error, so the user can correct input and press OK again.
    JOptionPane.showConfirmDialog(this, ee.toString(), "Fehler!",JOptionPane.DEFAULT_OPTION);
    ee.printStackTrace();
    return;
  }
    }
    /**
     * Streams a tile's byte banks into the block BLOB in chunks of the BLOB's buffer size. A
     * partial chunk at a bank's end stays in outBuffer and is topped up from the next bank, so
     * every write is full size except the last. Only byte data is handled: the DataBufferByte cast
     * throws for other types, which the caller catches and rolls back.
     */
    private void writeRasterData(BLOB rasterBlockBlob, Raster tile) throws Exception
    {
      OutputStream outStream = rasterBlockBlob.getBinaryOutputStream();
      int bufferSize = rasterBlockBlob.getBufferSize();
      byte[] outBuffer = new byte[bufferSize];
      int srcPos = 0;
      int padSize = 0;
      int i=0;
      // Get the raster data buffer from the tile - may be PixelInterleaved,
      // Banded, or ComponentInterleaved.
      DataBuffer rasterData = tile.getDataBuffer();
      int numBanks = rasterData.getNumBanks();
      int bankSize = rasterData.getSize();
      int[] offsets = rasterData.getOffsets();
      byte[] bank = new byte[bankSize];
      for (i=0; i<numBanks; i++)
      {
      // srcPos is zero at each bank start, so this places it at that bank's offset.
      srcPos += offsets[i];  //begin at offset
     // Get the reference to see the raster data for the current "bank"
      bank = ((DataBufferByte)rasterData).getData(i);
      // padSize bytes from the new bank complete the chunk left over from the previous bank before
      // the full chunks are copied.
      if (padSize > 0)
      {
       System.arraycopy(bank, srcPos, outBuffer, bufferSize-padSize, padSize);
       // Completed padded buffer, so write it to the database
       outStream.write(outBuffer);
       srcPos += padSize;
      }
      // This copies whole buffers while at least one full buffer remains. For example, with a
      // 32768-byte buffer and a 100000-byte bank, three writes cover 98304 bytes and leave 1696.
      while (srcPos <= bankSize-bufferSize)
      {
       //Copy buffer directly from the bank of raster data
       System.arraycopy(bank, srcPos, outBuffer, 0, bufferSize);
        // buffer read successful, so write it to the database
       outStream.write(outBuffer);
       srcPos += bufferSize;
      }
      // An exact fit leaves nothing pending for the next bank.
      if (srcPos==bankSize) srcPos=padSize=0;
      else
      {
       System.arraycopy(bank, srcPos, outBuffer, 0, bankSize-srcPos);
       // On the last bank only the valid leftover bytes are written, so the block does not get
       // stale buffer contents.
       if (i==numBanks-1)
       {
        outStream.write(outBuffer, 0, bankSize-srcPos);
       }
       else
       {
        // Continuing the example, 1696 bytes are pending, so the next bank must supply 31072 bytes
        // to complete the chunk.
        padSize = bufferSize-(bankSize-srcPos);
        srcPos = 0;
       }
      }
     }
     // Closing flushes the stream into the BLOB; the data persists only when the caller commits.
     outStream.close();

    }
/**
 * Builds the space-separated rasterSpec text for meta.init from the image's size, data type,
 * origin, tiling and sample model. For example, a 1000-wide, 800-high, 3-band byte image with a
 * PixelInterleavedSampleModel and 256x256 tiles gives "dimSize=(800,1000,3) cellDepth=8BIT_U
 * ultCoord=(0,0,0) compression=NONE blocking=TRUE blocksize=(256,256,3) interleaving=BIP
 * rLevel=0".
 */
private void initMetadata(RenderedOp image,JGeoRaster geor) throws Exception
{
 // A null image returns with the metadata untouched.
 if (image == null)
     return;
 
  JGeoRasterMeta meta = geor.getMetadataObject();
   SampleModel sampleModel = image.getSampleModel();
   long band = image.getNumBands();
   long column = image.getWidth();
   long row = image.getHeight();
   String rasterSpec = "dimSize=("+row+","+column+","+band+") "; //height -column -band estimate from JAI
 // SampleModelType
    String sampleModelType = sampleModel.getClass().getName();
 // CELLDEPTH
   int dataType= sampleModel.getDataType();
   String rasterInfo_cellDepth_text="";

   // Any type not listed, including TYPE_UNDEFINED, leaves the text empty and yields "cellDepth=
   // ".
   switch (dataType)
   {
    case DataBuffer.TYPE_BYTE:
     rasterInfo_cellDepth_text = "8BIT_U";
     break;
    case DataBuffer.TYPE_USHORT:
     rasterInfo_cellDepth_text = "16BIT_U";
     break;
    case DataBuffer.TYPE_SHORT:
     rasterInfo_cellDepth_text = "16BIT_S";
     break;
    case DataBuffer.TYPE_INT:
     rasterInfo_cellDepth_text = "32BIT_U";
     break;
    case DataBuffer.TYPE_FLOAT:
     rasterInfo_cellDepth_text = "32BIT_REAL";
     break;
    case DataBuffer.TYPE_DOUBLE:
     rasterInfo_cellDepth_text = "64BIT_REAL";
     break;
    case DataBuffer.TYPE_UNDEFINED:
     break;
    } // switch
    rasterSpec += "cellDepth="+rasterInfo_cellDepth_text+" ";
   //ULTCOORD
   rasterSpec += "ultCoord=("+image.getMinY()+","+image.getMinX()+",0) ";
   rasterSpec += "compression=NONE ";
   int numYTiles = image.getNumYTiles();
   int numXTiles = image.getNumXTiles();
   int rowBlockSize = image.getTileHeight();
   int columnBlockSize = image.getTileWidth();
   int bandBlockSize = image.getNumBands();
   // A single tile is stored unblocked, so no blocksize is given.
   if ((numYTiles == 1)  &&
                 (numXTiles == 1))
       rasterSpec += "blocking=FALSE ";
    else
       rasterSpec += "blocking=TRUE blocksize=("+rowBlockSize+","+columnBlockSize+","+bandBlockSize+") ";
   // Sample models other than these two add no interleaving entry.
   if (sampleModelType.startsWith("java.awt.image.PixelInterleavedSampleModel"))
       rasterSpec += "interleaving=BIP ";
   else if (sampleModelType.startsWith("java.awt.image.BandedSampleModel"))
       rasterSpec += "interleaving=BSQ ";
   rasterSpec += "rLevel=0 ";
  // init RasterMetadata
  meta.init(21001,rasterSpec);
  meta.getRasterInfo().setPyramidType("NONE");
  // Band offsets become 1-based default RGB bands; e.g. offsets {2,1,0} give red 3, green 2 and
  // blue 1. The cast requires a ComponentSampleModel.
  if(band>=3)
  {
    int[] offsets=((ComponentSampleModel)sampleModel).getBandOffsets();
    meta.getObjectInfo().setDefaultRed(offsets[0]+1);
    meta.getObjectInfo().setDefaultGreen(offsets[1]+1);
    meta.getObjectInfo().setDefaultBlue(offsets[2]+1);
  }
}
/**
 * Reads the six world-file lines in file order A, D, B, E, C, F and passes them to setWorldFile in
 * the order A to F. A missing line or an unparsable number throws, and the caller rolls back.
 * Returns true whenever no exception occurs.
 */
public boolean loadWorldFile( String srs,String srid,JGeoRaster jgeor ) throws Exception
{
  // The English locale makes "." the decimal separator regardless of the default locale.
  DecimalFormat decf = (DecimalFormat)DecimalFormat.getInstance(Locale.ENGLISH);
   try(FileReader srsSource = new FileReader(new File(srs));
     BufferedReader srsFile = new BufferedReader(srsSource))    {
            // first line
     double A = decf.parse(srsFile.readLine().trim()).doubleValue();  // Pixel size in the x direction in map units/pixel
    // second line
    double D = decf.parse(srsFile.readLine().trim()).doubleValue();   // rotation about y axis
    //  third  line
    double B = decf.parse(srsFile.readLine().trim()).doubleValue();   // rotation about x axis
    //  fourth  line
    double E = decf.parse(srsFile.readLine().trim()).doubleValue(); //(negative of) pixel size in the y direction
    // fifth line
    double C = decf.parse(srsFile.readLine().trim()).doubleValue();  // x-coordinate of the center of the upper left pixel
    // sixth line
    double F = decf.parse(srsFile.readLine().trim()).doubleValue();  // y-coordinate of the center of the upper left pixel
     // Spatial reference info is created only when absent, so an existing one is updated in place.
     if (jgeor.getMetadataObject().getSpatialReferenceInfo() == null)
           jgeor.getMetadataObject().initSpatialReferenceInfo();
       jgeor.getMetadataObject().getSpatialReferenceInfo().setWorldFile(A,B,C,D,E,F);
       jgeor.getMetadataObject().getSpatialReferenceInfo().setReferenced(true);
       // An empty SRID leaves the model SRID unset; non-numeric text throws NumberFormatException.
       if(srid.length()>0) {
       jgeor.getMetadataObject().getSpatialReferenceInfo().setModelSRID(Integer.parseInt(srid));
       }
     }

    return true;
  }

  }
}
