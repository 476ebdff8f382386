/*
 * Copies and deletes files and folder trees on disk. Each copy is built under a sibling name
 * ending in .tmp and then renamed into place. copy clears the destination and hands off to
 * copyDirectory, which recurses and calls copyFile for each entry. delete hands off to
 * deleteDirectory, which removes a tree depth first.
 */
package br.com.mivivex.player.domain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
    public static void copy(File source, File dest) throws IOException {
        if(source == null) {
            throw new IllegalArgumentException("source nao pode ser nulo");
        }
        if(dest == null) {
            throw new IllegalArgumentException("dest nao pode ser nulo");
        }
        // The destination is replaced, not merged: copying into an existing backup folder first
        // removes the old backup.
        if(dest.exists()){
            delete(dest);
        }

        if (source.isDirectory()) {
            // After the delete above this creates an empty destination, which copyDirectory
            // removes again just before its rename.
            if (!dest.exists()) {
                dest.mkdirs();
            }
            copyDirectory(source, dest);
        } else {
            copyFile(source, dest);
        }
    }

    public static void delete(File file) {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            deleteFile(file);
        }
    }

    public static void copyFile(File source, File dest) throws IOException {
        // Example: dest a/clip.mp4 is written as a/clip.mp4.tmp and renamed at the end, so only a
        // complete copy ever appears under the final name.
        File tempDest = new File(dest.getParentFile(), dest.getName() + ".tmp");
        try (FileInputStream in = new FileInputStream(source);
             FileOutputStream out = new FileOutputStream(tempDest)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        // Renomeia o arquivo temporário para o destino final
        if (!tempDest.renameTo(dest)) {
            tempDest.delete();
            throw new IOException("Falha ao renomear " + tempDest + " para " + dest);
        }
    }

    public static void copyDirectory(File sourceDir, File destDir) throws IOException {
        File tempDestDir = new File(destDir.getParentFile(), destDir.getName() + ".tmp");

        if (tempDestDir.exists()) {
            deleteDirectory(tempDestDir);
        }

        tempDestDir.mkdirs();

        File[] files = sourceDir.listFiles();
        if (files != null) {
            for (File file : files) {
                File srcFile = new File(sourceDir, file.getName());
                // Entries are written inside the temporary folder; a subfolder's recursion builds
                // its own .tmp sibling there and renames it to the entry's name.
                File dstFile = new File(tempDestDir, file.getName());
                if (file.isDirectory()) {
                    copyDirectory(srcFile, dstFile);
                } else {
                    copyFile(srcFile, dstFile);
                }
            }

            // Se todos os arquivos foram copiados com sucesso, renomeia o diretório temporário para o destino final
            // An empty dest folder (copy creates one) is removed first: not every platform renames
            // onto a directory. A folder that is not empty stays and the rename fails.
            if (destDir.isDirectory()) destDir.delete();
            if (!tempDestDir.renameTo(destDir)) {
                deleteDirectory(tempDestDir);
                throw new IOException("Falha ao renomear " + tempDestDir + " para " + destDir);
            }
        } else {
            // When the source cannot be listed, the temporary folder is removed and destDir is
            // left as it was.
            tempDestDir.delete();
        }
    }
    public static boolean deleteFile(File file) {
        return file.delete();
    }
    /**
     * Removes children depth first and stops at the first failure, returning false and leaving the
     * rest; a plain file is simply deleted.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    boolean success = deleteDirectory(file);
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return directory.delete();
    }
}
