/*
 * Keeps one int in a fixed record of a named RMS record store. The constructor opens or creates
 * the store and pads it with empty records until the record id exists. readValue and writeValue
 * then encode the int as four bytes with the Data streams, and each closes the store when it is
 * done.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordIntStore {
	private RecordStore store;
	private int recordId;
	
	public RecordIntStore(String storeName, int recordNumber){
		recordId=recordNumber;
		try {
			store=RecordStore.openRecordStore(storeName, true);
			byte[] data;
			// In a fresh store ids count up from 1, so padding to recordNumber records makes
			// recordNumber itself a valid id.
			while (store.getNumRecords() < recordNumber) {
				data="".getBytes();
				store.addRecord(data, 0, data.length);
			}
			
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} 
	}
	
	public final int readValue() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		byte[] data;
		int value=0;
		if (store == null)
			throw new RecordStoreNotOpenException();
		// An empty record, as the constructor writes it, reads as 1 rather than 0.
		if ((data = store.getRecord(recordId)) != null && !(new String(data)).equals("")) {
			try {
				ByteArrayInputStream stream = new ByteArrayInputStream(data);
				DataInputStream dataStream = new DataInputStream(stream);
				// A record shorter than four bytes makes readInt throw, and the value stays 0.
				value=dataStream.readInt();
				dataStream.close();
				stream.close();
			} catch (IOException i) {
			}
		}
		else value=1;
		store.closeRecordStore();
		return value;
	}
	
	public final void writeValue(int value) throws IOException, RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreFullException,RecordStoreException {
		if (store == null)
			throw new RecordStoreNotOpenException();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(stream);
		dataStream.writeInt(value);
		byte[] data = stream.toByteArray();
		dataStream.close();
		stream.close();
		store.setRecord(recordId, data, 0, data.length);
		store.closeRecordStore();
	}
}
