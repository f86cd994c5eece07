/*
 * Implements every interface on its declaration with methods that do nothing, so one instance can
 * be passed wherever any of these listeners, handlers or screens is expected. Void methods ignore
 * their arguments and throw nothing. Methods returning objects give null. Boolean methods give
 * false except isActive. Numeric methods give 0 except getCount, getIndex and getSize, which give
 * -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public final class NullListener implements Storable, PacketHandler, ImageListener, LoadListener, SyncListener, InputListener, TimerListener, ProgressListener, EventListener, PacketListener, LogListener, Command, TaskListener, CommandHandler, RequestListener, NetworkListener, UpdateListener, ScreenListener, FilterListener, NotifyListener, ReadListener, ContactListener, SaveListener, Sortable, WriteListener, ContentListener, ViewListener, SessionListener, GroupListener, PresenceListener, ErrorListener, ConnectionListener, DataListener, MenuListener, PickerCallback, MenuProvider, ScreenLifecycle, MessageListener, ResponseListener, LayoutListener, StateListener {
   public final void onTime(long time) {
   }

   public final void handleEvent(Packet packet) {
   }

   /**
    * Returns null and reads nothing from the stream, so the caller gets no packet and the stream
    * keeps its position.
    */
   public final Packet readPacket(int channel, InputStream in) throws IOException {
      return null;
   }

   public final void onMessage(String requestId, Packet packet, int channel) {
   }

   public final void setAddress(String accountKey) {
   }

   public final void onConnected() {
   }

   public final void saveState() {
   }

   public final void onDisconnect() {
   }

   public final void onNotify(String key, Object value) {
   }

   public final void setProgressListener(ProgressListener listener) {
   }

   /**
    * Returns null and leaves outOffset untouched, so a caller reading an offset from that array
    * sees whatever it held before.
    */
   public final byte[] encode(int mode, int limit, Object payload, int[] outOffset) {
      return null;
   }

   public final void onFileEvent(FileRequest event) {
   }

   public final void onFileDone(FileRequest event) {
   }

   /**
    * Reports 0 and sends nothing; data and extra are never read.
    */
   public final byte send(String to, String from, String subject, int type, int options, byte[] data, Object extra) {
      return 0;
   }

   public final void onSetting(String name, String value, byte type) {
   }

   public final void logEvent(LogListener source, String message, int level, Object[] args) {
   }

   public final void logSummary(LogListener source, String[] lines, int level) {
   }

   public final void logDetail(LogListener source, String[] lines, int level) {
   }

   public final void logMessage(LogListener source, String message, int level, String detail) {
   }

   public final void onLog(String message, Object[] args) {
   }

   public final void onEvent(String name, Object[] args) {
   }

   public final void onData(byte[] data, String name) {
   }

   public final void onTask(TaskListener task, Object value) {
   }

   public final boolean isEnabledFlag() {
      return false;
   }

   public final void reset() {
   }

   public final byte getMode() {
      return 0;
   }

   public final void onStart() {
   }

   public final void onRecord(String key, String name, String value, String type, String extra) {
   }

   /**
    * Returns -1 rather than 0, as getIndex and getSize also do, so a loop running while i <
    * getCount() does not run at all.
    */
   public final int getCount() {
      return -1;
   }

   public final int getIndex() {
      return -1;
   }

   public final int getSize() {
      return -1;
   }

   public final void onHide() {
   }

   public final void onShow() {
   }

   public final void onResize(int width, int height) {
   }

   public final boolean isActive() {
      // The only boolean method in this class that returns true.
      return true;
   }

   public final void onRequest(String key, String name, String value, String type, String extra) {
   }

   public final boolean handleRequest(String key, String name, String value, String type, String extra) {
      // Returns false for every input without looking at any argument.
      return false;
   }

   /**
    * Writes no bytes, so a matching read has nothing to consume.
    */
   public final void writeTo(OutputStream out) throws IOException {
   }

   public final byte getLevel() {
      return 0;
   }

   public final byte getPriority() {
      return 0;
   }

   public final byte getWeight() {
      return 0;
   }

   public final byte getSlot() {
      return 0;
   }

   public final byte getCode() {
      return 0;
   }

   public final byte getRank() {
      return 0;
   }

   /**
    * Declared to throw IOException, but it ignores both arguments and never throws.
    */
   public final void onBytes(byte slot, byte[] value) throws IOException {
   }

   public final boolean matchesPair(String key, String value) {
      return false;
   }

   public final void onPresence(String address, PresenceListener listener) {
   }

   public final boolean accept(FilterListener filter) {
      return false;
   }

   public final void onClose() {
   }

   public final String getTitle() {
      return null;
   }

   public final void sendPicture(byte[] pictureData, Image content, String chatId) {
   }

   public final boolean isReady() {
      return false;
   }

   public final void onList(Vector results) {
   }

   public final void onItem(int index, Object value) {
   }

   public final void onRefresh() {
   }

   public final boolean handleUrl(String url) {
      return false;
   }

   public final int compareWith(Sortable other) {
      // Returning 0 makes this object compare equal to any other Sortable.
      return 0;
   }

   public final long getTime() {
      return 0L;
   }

   public final void onTimeChange(long elapsed) {
   }

   public final void onValue(ValueType type, Object value) {
   }

   public final void onReset() {
   }

   public final void onScreen(Object source, AppContext screen, byte[] data) {
   }

   public final void notifyChanged() {
   }

   public final Connection openConnection() throws IOException {
      // Opens nothing and returns null, so a caller that uses the result without a null check
      // would fail.
      return null;
   }

   public final void onBytesRead(byte[] key) {
   }

   public final boolean isClosed() {
      return false;
   }

   public final void onCommand(String command) {
   }

   public final void onPair(String key, String value) {
   }

   public final boolean isEnabled() {
      return false;
   }

   public final String getSubtitle() {
      return null;
   }

   public final byte pickIndex(Vector items) {
      // Returns index 0 without looking at the list, even when the list is empty.
      return 0;
   }

   public final void onPicked(Vector list) {
   }

   public final boolean canClose() {
      return false;
   }

   public final void onResponse(String answer) {
   }

   public final Image getImageFor(boolean selected) {
      return null;
   }

   public final void attach(ScreenRegistry registry) {
   }

   public final void onStateChanged(boolean oldState) {
   }

   public final void onElement(Element element) {
   }

   /**
    * Maps every key code to 0, and getKeyName maps every code to null.
    */
   public final int getGameAction(int keyCode) {
      return 0;
   }

   public final String getKeyName(int keyCode) {
      return null;
   }

   public final void setFullScreenMode(boolean mode) {
   }

   public final void repaint() {
   }

   public final void serviceRepaints() {
   }

   public final boolean hasPointerEvents() {
      return false;
   }

   /**
    * The listener is not kept, so it is never called back.
    */
   public final void setCommandListener(CommandListener listener) {
   }

   public final void setTitle(String title) {
   }

   public final boolean isShown() {
      return false;
   }

   public final int getMaxItems() {
      return 0;
   }

   public final boolean isFocused() {
      return false;
   }

   public final Image getNullImage() {
      return null;
   }

   public final Image getIcon() {
      return null;
   }

   public final boolean isVisible() {
      return false;
   }

   public final int getPosition() {
      return 0;
   }

   public final int getRows() {
      return 0;
   }

   public final boolean isSelected() {
      return false;
   }

   public final boolean isLoaded() {
      return false;
   }

   public final String getLabel() {
      return null;
   }

   public final String getHint() {
      return null;
   }
}
