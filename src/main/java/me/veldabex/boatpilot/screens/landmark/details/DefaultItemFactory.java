/*
 * Builds the ordered rows of a landmark's detail screen from the landmark, its tags and four DAOs.
 * createItems runs one add step per section, and each step appends zero or more Items with IDs
 * from ItemFactory. The call order is therefore the row order: photo, description, coordinates and
 * contacts, website, services, comments. DAO reads run synchronously inside createItems, but the
 * photo bitmap is loaded only when its Single is subscribed.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import io.reactivex.Single;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.dao.CommentsDao;
import me.veldabex.boatpilot.core.domain.dao.CommonPropsDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.dao.PhotoDao;
import me.veldabex.boatpilot.core.domain.entity.Comment;
import me.veldabex.boatpilot.core.domain.entity.CommonProp;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.domain.entity.PhotoBlob;
import me.veldabex.boatpilot.core.domain.json.Contact_info;
import me.veldabex.boatpilot.core.domain.json.Tags;
import me.veldabex.boatpilot.core.helpers.UrlPhotoLoader;
import me.veldabex.boatpilot.map.layers.landmarks.MarineServices;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;

@SuppressWarnings({"ThrowableNotThrown", "Convert2MethodRef"})
final class DefaultItemFactory implements ItemFactory {
  // SimpleDateFormat is not safe to share between threads, so each thread gets its own instance.
  // The pattern gives hour:minute, then year-month-day.
  private static final ThreadLocal<DateFormat> DATE_FORMAT_THREAD_LOCAL = new ThreadLocal<DateFormat>() {
    @Override protected DateFormat initialValue() {
      return new SimpleDateFormat("HH:mm yyyy-MM-dd");
    }
    // The zone is reset to the current default on every get, so a cached instance follows later
    // changes to the default zone.
    @Override public DateFormat get() {
      final DateFormat format = super.get();
      format.setTimeZone(TimeZone.getDefault());
      return format;
    }
  };

  private final Resources mResources;
  private final PhotoDao mPhotoDao;
  private final PhotoBlobDao mPhotoBlobDao;
  private final CommonPropsDao mCommonPropsDao;
  private final CommentsDao mCommentsDao;

  public DefaultItemFactory(Resources resources, PhotoDao photoDao, PhotoBlobDao photoBlobDao,
                            CommonPropsDao commonPropsDao, CommentsDao commentsDao) {
    mResources = resources;
    mPhotoDao = photoDao;
    mPhotoBlobDao = photoBlobDao;
    mCommonPropsDao = commonPropsDao;
    mCommentsDao = commentsDao;
  }

  // The photo and coordinates rows are always present; every other section may add nothing. The
  // list is wrapped read-only before it is returned.
  @Override public List<Item> createItems(Landmark landmark) {
    final List<Item> items = new ArrayList<>();
    addPhoto(landmark, items);
    addDescription(landmark, items);
    // -- contacts
    addContacts(landmark, items);
    addWebSite(landmark, items);
    // --
    addServices(landmark, items);
    addComments(landmark, items);
    return Collections.unmodifiableList(items);
  }

  // Picks the first non-deleted photo whose is_main prop is true, otherwise the last non-deleted
  // one. photoSingle is rebuilt on each pass before mainPhoto is set, so both always refer to the
  // same photo. Example: photos A (deleted), B and C, with C main, give C; photos B and D, with
  // neither main, give D.
  @SuppressWarnings("Convert2Lambda")
  private void addPhoto(Landmark landmark, List<Item> items) {
    Single<Bitmap> photoSingle = null;
    Photo mainPhoto = null;
    for (Photo photo: mPhotoDao.getPhotoForLandmark(landmark)) {
      if (photo.isDeleted()) continue;
      // Nothing is read until subscription. The stored thumbnail is preferred. Only if there is no
      // blob or no thumbnail is the photo path downloaded and passed to resizeTo with 300. If that
      // also yields nothing, the result is null.
      photoSingle = Single.fromCallable(() -> {
        Bitmap bitmap = null;
        final PhotoBlob photoBlob = mPhotoBlobDao.getBlob(photo);
        if (photoBlob != null) {
          bitmap = photoBlob.getThumbnailBitmap();
        }
        if (bitmap == null) {
          final byte[] data = UrlPhotoLoader.load(photo.getPath());
          if (data != null) {
            bitmap = PhotoBlob.resizeTo(300, data);
          }
        }
        return bitmap;
      });
      // A missing prop is treated as not main.
      final CommonProp isMainPhotoProp = mCommonPropsDao.getProp(photo.getId(), photo.getLandmark_id(), "is_main");
      if (isMainPhotoProp != null && isMainPhotoProp.asBoolean(false)) {
        mainPhoto = photo;
        break;
      }
      mainPhoto = photo;
    }
    // With no usable photo the row still appears, holding NULL_BITMAP and a null photo.
    if (photoSingle == null) {
      photoSingle = Single.fromCallable(() -> PhotoItem.NULL_BITMAP);
    }
    final PhotoItem item = new PhotoItem(ID_PHOTO, photoSingle, mainPhoto);
    items.add(item);
  }

  private void addDescription(Landmark landmark, List<Item> items) {
    // TextUtils.isEmpty covers both null and an empty string, so either one skips the row.
    if (TextUtils.isEmpty(landmark.getDescription())) return;
    final DescriptionItem item = new DescriptionItem(ID_DESCRIPTION, landmark.getDescription());
    items.add(item);
  }

  // The coordinates row is added first and unconditionally, under CONTACTS_ID_OFFSET, which equals
  // ID_COORDINATES. The other contact rows need tags and contact info, and each appears only if
  // its value is non-empty.
  private void addContacts(Landmark landmark, List<Item> items) {
    // --- coordinates
    final String coordinates = CoordsFormatter.asDegrees(landmark.getLocation());
    final CoordinatesItem coordinatesItem = new CoordinatesItem(CONTACTS_ID_OFFSET, R.drawable.ic_geopoint, coordinates);
    items.add(coordinatesItem);
    // ---------------
    final Tags tags = landmark.getTagObject();
    if (tags == null) return;
    final Contact_info contactInfo = tags.getContact_info();
    if (contactInfo == null) return;
    // --- address
    final String address = contactInfo.getAddress();
    if (!TextUtils.isEmpty(address)) {
      final ContactItem addressItem = new ContactItem(ID_ADDRESS, R.drawable.ic_address, address);
      items.add(addressItem);
    }
    // --- phones
    final List<String> phones = contactInfo.getPhones();
    // Non-empty phone entries are joined one per line, so the entries a, empty, b become a and b
    // on two lines.
    if (phones != null && phones.size() > 0) {
      final StringBuilder buf = new StringBuilder();
      for (String phone: phones) {
        if (TextUtils.isEmpty(phone)) continue;
        if (buf.length() > 0) {
          buf.append("\n");
        }
        buf.append(phone);
      }
      final ContactItem phoneItem = new ContactItem(ID_PHONE, R.drawable.ic_phone, buf.toString());
      items.add(phoneItem);
    }
    // --- email
    final String email = contactInfo.getEmail();
    if (!TextUtils.isEmpty(email)) {
      final ContactItem emailItem = new ContactItem(ID_EMAIL, R.drawable.ic_email, email);
      items.add(emailItem);
    }
    // --- radio
    final String vhf = contactInfo.getVhf();
    if (!TextUtils.isEmpty(vhf)) {
      final ContactItem radioItem = new ContactItem(ID_RADIO, R.drawable.ic_radio, vhf);
      items.add(radioItem);
    }
  }

  // Reads the same contact info as addContacts but runs after it in createItems, so the website
  // row follows the radio row.
  private void addWebSite(Landmark landmark, List<Item> items) {
    final Tags tags = landmark.getTagObject();
    if (tags == null) return;
    final Contact_info contactInfo = tags.getContact_info();
    if (contactInfo == null) return;
    final String site = contactInfo.getWebsite();
    if (!TextUtils.isEmpty(site)) {
      final WebSiteItem item = new WebSiteItem(ID_WEBSITE, R.drawable.ic_website, site);
      items.add(item);
    }
  }

  private void addServices(Landmark landmark, List<Item> items) {
    final Tags tags = landmark.getTagObject();
    if (tags == null) return;
    final List<String> tagServices = tags.getServices();
    final List<MarineServices> services = new ArrayList<>(tagServices.size());
    for (String strService: tagServices) {
      try {
        // valueOf needs the exact constant name; strings that match no MarineServices constant are
        // dropped silently.
        services.add(MarineServices.valueOf(strService));
      } catch (IllegalArgumentException ignored) { }
    }
    // The header and services rows are added together, and only when at least one name was
    // recognised.
    if (services.size() > 0) {
      final HeaderItem headerItem = new HeaderItem(ID_SERVICES_HEADER, mResources.getString(R.string.landmark_details_services_header));
      final ServicesItem servicesItem = new ServicesItem(ID_SERVICES, services);
      items.add(headerItem);
      items.add(servicesItem);
    }
  }

  // Nothing is added for a landmark without comments. Otherwise a header comes first, then one row
  // per comment in DAO order.
  private void addComments(Landmark landmark, List<Item> items) {
    final List<Comment> comments = mCommentsDao.getCommentsForLandmark(landmark);
    if (comments.size() < 1) return;
    final HeaderItem headerItem = new HeaderItem(ID_COMMENTS_HEADER, mResources.getString(R.string.landmark_details_comments_header));
    items.add(headerItem);
    for (Comment comment: comments) {
      // The row ID is the offset plus the hash code of the comment's id, so a hash of 42 gives
      // Long.MIN_VALUE + 43.
      final long id = COMMENTS_ID_OFFSET + comment.getId().hashCode();
      final String userName = comment.getUser_name();
      final String date = DATE_FORMAT_THREAD_LOCAL.get().format(comment.getCreated());
      final String text = comment.getText();
      final CommentItem item = new CommentItem(id, userName, date, text);
      items.add(item);
    }
  }
}
