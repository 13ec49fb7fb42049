/*
 * Looks up and removes UserProfile rows by their facebookId column and wraps SQL errors in
 * RuntimeException.
 */
package me.veldabex.boatpilot.core.domain.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.veldabex.boatpilot.core.domain.entity.UserProfile;

    public final class UserProfileDao extends BaseDaoImpl<UserProfile, String> {

        public UserProfileDao(ConnectionSource connectionSource) throws SQLException {
            super(connectionSource, UserProfile.class);
        }

        public UserProfile queryByFacebookId(String facebookId) {
            try {
                QueryBuilder<UserProfile, String> queryBuilder = queryBuilder();
                Where<UserProfile, String> where = queryBuilder.where();
                where.eq("facebookId", facebookId);

                // Returns null when no profile has this id, and only the first match when several
                // do.
                return queryBuilder.queryForFirst();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        public void deleteByFacebookId(String facebookId) {
            try {
                DeleteBuilder<UserProfile, String> deleteBuilder = deleteBuilder();
                Where<UserProfile, String> where = deleteBuilder.where();
                where.eq("facebookId", facebookId);
                // Reinstalls the where clause already built on this builder. delete then removes
                // every row with that facebookId.
                deleteBuilder.setWhere(where);

                deleteBuilder.delete();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }
