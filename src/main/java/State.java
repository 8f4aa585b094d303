/*
 * Stores the sound settings in a MIDP record store and checks whether a named save store holds any
 * records. The settings are one record holding a boolean and then a byte. loadSettings reads the
 * first record the store enumerates; if that fails for any reason, it falls back to the defaults
 * and createSettings writes them. saveSettings overwrites record id 1, so createSettings must
 * already have added that record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class State {

 //internal
 static final String RS_SETTINGS = "A"; //record store holding the settings
 static final String RS_LOADSAVE = "B"; 

 /**
  * Reassigned every time a settings method opens the store.
  */
 static RecordStore rsobj_settings = null; //settings

 public static final void defaultSettings() {

   Debug.trace("Game.defaultSettings() - in");
   WholeGame.sounds.soundsOn = true;
   WholeGame.sounds.soundsVol = 50;

   Debug.trace("Game.defaultSettings() - out");
 } //defaultSettings


 public static final void createSettings() {

   Debug.trace("Game.createSettings() - in");
   try {
     // Passing true creates the store if it is absent. A record is added only when the store is
     // empty, so existing settings are kept, and the first record added gets id 1.
     rsobj_settings = RecordStore.openRecordStore(RS_SETTINGS, true);
     if (rsobj_settings.getNumRecords() == 0) {
       ByteArrayOutputStream array = new ByteArrayOutputStream();
       DataOutputStream data = new DataOutputStream(array);

       // Must stay in the same order as the reads in loadSettings and the writes in saveSettings.
       data.writeBoolean(WholeGame.sounds.soundsOn); //order is essential!!!
       data.writeByte(WholeGame.sounds.soundsVol);//0..100

       rsobj_settings.addRecord(array.toByteArray(), 0, array.toByteArray().length);
     } //if
     rsobj_settings.closeRecordStore();
   } //try
   catch (Throwable ex) {}

   Debug.trace("Game.createSettings() - out");
 } //createSettings


 static final void loadSettings() {
   Debug.trace("Game.loadSettings() - in");

   boolean loaded = true;
   try {
     // Passing false makes a missing store throw, which sets loaded to false.
     rsobj_settings = RecordStore.openRecordStore(RS_SETTINGS, false);
     RecordEnumeration enumr = rsobj_settings.enumerateRecords(null, null, false);

     // Takes whichever record the unordered enumeration yields first, which is the settings record
     // while it is the only one.
     int i = enumr.nextRecordId();
     byte[] record = rsobj_settings.getRecord(i);

     DataInputStream data = new DataInputStream(new ByteArrayInputStream(record));

     WholeGame.sounds.soundsOn = data.readBoolean(); //order is essential!!!
     WholeGame.sounds.soundsVol = data.readByte();//0..100

     rsobj_settings.closeRecordStore();
   } //try
   catch (Throwable ex) {
       // Also taken when the record is too short for both reads.
       loaded = false;
   } //catch


//if no settings were read, use the defaults and store them
if(!loaded){
       defaultSettings();
       createSettings();
}


   Debug.trace("Game.loadSettings() - out");
 } //loadSettings



 static final void saveSettings() {

   Debug.trace("Game.saveSettings() - in");
   try {
     rsobj_settings = RecordStore.openRecordStore(RS_SETTINGS, false);
     ByteArrayOutputStream array = new ByteArrayOutputStream();
     DataOutputStream data = new DataOutputStream(array);

     data.writeBoolean(WholeGame.sounds.soundsOn); //order is essential!!!
     data.writeByte(WholeGame.sounds.soundsVol);//0..100

     // Throws if the store or record 1 is missing; the exception is swallowed and nothing is
     // saved.
     rsobj_settings.setRecord(1, array.toByteArray(), 0, array.toByteArray().length);
     rsobj_settings.closeRecordStore();
     array = null;
     data = null;
   } //try
   catch (Throwable ex) {}

   Debug.trace("Game.saveSettings() - out");
 } //saveSettings



 static final boolean canLoadGame(String rstoreName) {
      Debug.trace("canLoadGame() - in");

      boolean RetVal = false;
      RecordStore rsobj_loadsave = null;
      RecordEnumeration enumr = null;
      try {
        rsobj_loadsave = RecordStore.openRecordStore(rstoreName, false);
        enumr = rsobj_loadsave.enumerateRecords(null, null, false);

        // True only if the store opened and holds at least one record.
        RetVal = enumr.numRecords() > 0;
        rsobj_loadsave.closeRecordStore();
        rsobj_loadsave = null;
        enumr = null;
        Common.garbageCollect();
      } //try
      catch (Exception ex) {
        RetVal = false;
        Debug.trace("Menu.canLoadGame() - exception : " + ex.toString());
      } //catch

      // Non-null here only when an exception came after the open and before the reference was
      // cleared.
      if (rsobj_loadsave != null) {
        try {
          rsobj_loadsave.closeRecordStore();
        } //try
        catch (Exception ex) {
          Debug.trace("Menu.canLoadGame() - exception : " + ex.toString());
        } //catch
      } //if

      rsobj_loadsave = null;
      enumr = null;
      Common.garbageCollect();
      Debug.trace("canLoadGame() - out");
      return RetVal;
    } //canLoadGame

} //State
