/*
 * Wraps a MIDP RecordStore opened by name and writes and reads single typed values, one per record
 * id, encoded with DataOutputStream. All writes share one static buffer and stream, which are
 * reset before each value. Errors are swallowed: reads fall back to -1 and writes do nothing.
 * Because of this, getBoolean returns true when the record cannot be read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage
{

  protected RecordStore store;
  protected String storeName;
  protected static ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  protected static DataOutputStream output = new DataOutputStream( RecordStorage.buffer );

  /**
   * replace deletes any existing store first. The store is created if replace or isNew is set;
   * otherwise only an existing store is opened.
   */
  RecordStorage( final String name, final boolean replace, final boolean isNew )
  {
    this.store = null;
    this.storeName = name;
    if( replace )
      RecordStorage.deleteStore( name );
    this.openStore( name, replace || isNew );
  }

  public final void reopen()
  {
    this.closeStore();
    // Empties the store by closing it, deleting it and creating it again under the same name.
    RecordStorage.deleteStore( this.storeName );
    this.openStore( this.storeName, true );
  }

  public static final boolean deleteStore( final String name )
  {
    try
    {
      // RMS throws if the store is still open or does not exist, and both cases return false.
      RecordStore.deleteRecordStore( name );
      return true;
    }
    catch( RecordStoreException error )
    {
      return false;
    }
  }

  public boolean openStore( final String name, final boolean create )
  {
    // Closing first means each instance holds at most one open store.
    this.closeStore();
    try
    {
      this.store = RecordStore.openRecordStore( name, create );
      return true;
    }
    catch( RecordStoreException error )
    {
      // After a failure store is null, so later reads and writes throw NullPointerException inside
      // their own try blocks and fall back to their defaults.
      this.store = null;
      return false;
    }
  }

  public final void closeStore()
  {
    if( this.store != null )
    {
      try
      {
        this.store.closeRecordStore();
      }
      catch( RecordStoreException error )
      {
      }
      // The field is cleared even if closing threw.
      this.store = null;
    }
  }

  public final void setBoolean( final int index, final boolean value )
  {
    // Booleans are stored as the ints 1 and 0, so they take four bytes like setInt.
    this.setInt( index, value ? 1 : 0 );
  }

  public final boolean getBoolean( final int index )
  {
    if( this.getInt( index ) != 0 )
      return true;
    return false;
  }

  public final void setFloat( final int index, final float value )
  {
    try
    {
      // setRecord replaces an existing record. An id that was never added throws
      // InvalidRecordIDException, which is swallowed, so the value is lost.
      RecordStorage.buffer.reset();
      RecordStorage.output.writeFloat( value );
      final byte[] data = RecordStorage.buffer.toByteArray();
      this.store.setRecord( index, data, 0, data.length );
    }
    catch( Exception error )
    {
    }
  }

  public final float getFloat( final int index )
  {
    // A stored -1.0 reads the same as a failed read.
    float result = -1.0F;
    try
    {
      final ByteArrayInputStream stream = new ByteArrayInputStream( this.store.getRecord( index ) );
      final DataInputStream input = new DataInputStream( stream );
      result = input.readFloat();
      input.close();
      stream.close();
    }
    catch( Exception error )
    {
    }
    return result;
  }

  public final void setInt( final int index, final int value )
  {
    try
    {
      RecordStorage.buffer.reset();
      RecordStorage.output.writeInt( value );
      final byte[] data = RecordStorage.buffer.toByteArray();
      this.store.setRecord( index, data, 0, data.length );
    }
    catch( Exception error )
    {
    }
  }

  public final int getInt( final int index )
  {
    // A stored -1 cannot be told apart from a missing record or a read error.
    int result = -1;
    try
    {
      final ByteArrayInputStream stream = new ByteArrayInputStream( this.store.getRecord( index ) );
      final DataInputStream input = new DataInputStream( stream );
      result = input.readInt();
      input.close();
      stream.close();
    }
    catch( Exception error )
    {
    }
    return result;
  }

  public final void setLong( final int index, final long value )
  {
    try
    {
      RecordStorage.buffer.reset();
      RecordStorage.output.writeLong( value );
      final byte[] data = RecordStorage.buffer.toByteArray();
      this.store.setRecord( index, data, 0, data.length );
    }
    catch( Exception error )
    {
    }
  }

  public final long getLong( final int index )
  {
    long result = -1L;
    try
    {
      final ByteArrayInputStream stream = new ByteArrayInputStream( this.store.getRecord( index ) );
      final DataInputStream input = new DataInputStream( stream );
      result = input.readLong();
      input.close();
      stream.close();
    }
    catch( Exception error )
    {
    }
    return result;
  }

  public final void setString( final int index, final String value )
  {
    try
    {
      RecordStorage.buffer.reset();
      // writeUTF writes a two-byte length followed by the modified UTF-8 bytes.
      RecordStorage.output.writeUTF( value );
      final byte[] data = RecordStorage.buffer.toByteArray();
      this.store.setRecord( index, data, 0, data.length );
    }
    catch( Exception error )
    {
    }
  }

  public final boolean addInt( final int value )
  {
    try
    {
      RecordStorage.buffer.reset();
      RecordStorage.output.writeInt( value );
      final byte[] data = RecordStorage.buffer.toByteArray();
      // addRecord takes the store's next record id, and RMS ids start at 1. The index arguments of
      // the other methods refer to these ids.
      this.store.addRecord( data, 0, data.length );
      return true;
    }
    catch( Exception error )
    {
      return false;
    }
  }
}
