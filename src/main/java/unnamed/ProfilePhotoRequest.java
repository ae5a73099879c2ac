package unnamed;

import com.rentavel.dragonce.data.model.Credential;

/**
 * A staff member's profile photo at full size (the photo viewer), where ProfileImageRequest is the small one.
 */
public class ProfilePhotoRequest extends ProfileImageRequest {

    public ProfilePhotoRequest(Credential credential, String uid, String photo) {
        super(credential, uid, photo);
        cacheSize = 0;
    }

    @Override
    public String cacheKey() {
        return super.cacheKey() + ".full";
    }
}
