/*
 * Keeps a five-entry high score table in descending order and stores it as a single record in a
 * MIDP record store. load reads that record back and, on any store or format failure, writes the
 * current table instead. save serialises all five name and score pairs and replaces the whole
 * store. addScore inserts a score at its rank and saves immediately.
 */
package brisavo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreTable
{
    /**
     * save deletes and recreates this store, so it holds one record, which load reads as record id
     * 1.
     */
    private static final String recordStoreName = "DRmagicmine2";
    String[] names;
    int[] scores;
    int size = 5;
    
    /**
     * Empty rows carry rank labels as names and a score of 0.
     */
    public ScoreTable()
    {
        names = new String[size];
        scores = new int[size];
        names[0] = "1."; scores[0] = 0;
        names[1] = "2."; scores[1] = 0;
        names[2] = "3."; scores[2] = 0;
        names[3] = "4."; scores[3] = 0;
        names[4] = "5."; scores[4] = 0;
    }
    
    public void load() 
    {
        byte[] data;
        RecordStore rs = null;
        try
        {
            // Opening with false fails when the store does not exist yet; the catch then saves the
            // defaults, which creates it.
            rs = RecordStore.openRecordStore(recordStoreName, false);
            if (rs.getNumRecords() == 0)
            {
                rs.closeRecordStore();
                save();
                return;
            }

            int id = 1;
            data = rs.getRecord(id);
            rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            close(rs);
            save();
            return;
        }
        
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        
        try
        {
            // Data format: five pairs of a UTF string and an int, in rank order. Reading fails on
            // short or corrupt data, and then the arrays are saved as they stand, including any
            // entries already read.
            for (int i = 0; i < size; ++i)
            {
                names[i] = dis.readUTF();
                scores[i] = dis.readInt();
            }
        }
        catch (IOException e)
        {
            save();
            return;
        }
        
        bais = null;
        dis = null;
        data = null;
    }
    
    /**
     * An IOException while serialising returns before the store is touched, so the old record
     * stays.
     */
    public void save()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        try
        {
            for (int i=0; i<size; ++i)
            {
                dos.writeUTF(names[i]);
                dos.writeInt(scores[i]);
            }
        }
        catch (IOException ioe)
        {
            return;
        }
        
        byte[] data = baos.toByteArray();
        
        try 
        {
            // Failure here is ignored, so the first save also works.
            RecordStore.deleteRecordStore(recordStoreName);
        }
        catch (RecordStoreException ex) 
        {
            // the store may not exist yet
        }

        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        }
        catch (RecordStoreException rse)
        {
            close(rs);
            return;
        }
        
        dos = null;
        baos = null;
        data = null;
    }
    
    private static void close(RecordStore rs)
    {
        try
        {
            if (rs != null)
                rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            // already closed
        }
    }
    
    /**
     * The new score goes above any existing equal score's row only when strictly greater. Example:
     * [50,40,30,0,0] plus 35 gives [50,40,35,30,0]. Names move down only from rows with a nonzero
     * score, so empty rows keep their labels. The table is saved even when nothing changed.
     */
    public void addScore(String name, int score)
    {
        for (int i = 0; i < size; ++i)
        {
            if (score > scores[i])
            {
                for (int j = size-1; j > i; --j)
                {
                    scores[j] = scores[j-1];
                    if (scores[j-1] != 0)
                    {
                        names[j] = names[j-1];
                    }
                }
                names[i] = name;
                scores[i] = score;
                break;
            }
        }
        save();
    }
}
