/*
 * Callbacks used by CharacterList: addData receives each entry given to add, and changeData each
 * entry whose portrait finished downloading.
 */
package com.syratec.android.wow.data;

public interface ICharacterListListener {
    void addData(SmallCharacter smallChar);
    void changeData(SmallCharacter smallChar);
}
